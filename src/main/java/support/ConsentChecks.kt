package support

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * Whether the code runs in the app's main process (named after the package), where the
 * application sets up its SDKs; another process of the app (a service's) sets up none.
 */
object ConsentChecks {

    fun check(context: Context): Boolean {
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
                ?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
        // An unknown process name counts as the main process.
        return name == null || name == context.packageName
    }
}
