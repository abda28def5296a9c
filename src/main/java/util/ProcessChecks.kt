package util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process

/**
 * Whether this runs in the app's main process (the one named after its package), where the
 * lifecycle observers of the services act; the app's other processes leave them idle.
 */
fun Context.isEduroam(): Boolean {
    val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Application.getProcessName()
    } else {
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
            ?.firstOrNull { it.pid == Process.myPid() }?.processName
    }
    return name == null || name == packageName
}

/** The extra of an intent that opens a screen at once, without the start's background syncs. */
const val EXTRA_FAST_START = "fast_start"

fun Intent.isFastStart(): Boolean = getBooleanExtra(EXTRA_FAST_START, false)
