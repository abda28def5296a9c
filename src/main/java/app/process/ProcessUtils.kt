/*
 * Builds f0_2.e.d_2.a_2.c_2 records through their builder, either from explicit values or from the
 * ActivityManager's running processes that share the app's uid. getCurrentProcessInfo searches
 * those records for the current pid. If none matches, it builds one from the platform process
 * name.
 */
package app.process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import vc.f0_2

object ProcessUtils {

    /**
     * Tiramisu and later use Process.myProcessName, P up to Tiramisu use
     * Application.getProcessName, and older versions or a null name give an empty string.
     */
    private fun currentProcessName(): String {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                Process.myProcessName()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                Application.getProcessName()
                    ?: ""
            else -> ""
        }
    }

    fun createProcessInfo(
        processName: String,
        pid: Int,
        importance: Int
    ): f0_2.e.d_2.a_2.c_2 {
        // Foreground is always false here.
        return buildProcessInfo(processName, pid, importance)
    }

    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isForeground: Boolean = false
    ): f0_2.e.d_2.a_2.c_2 {
        return f0_2.e.d_2.a_2.c_2
            .a()
            .e(processName)
            .d(pid)
            .c(importance)
            .b(isForeground)
            .a()
    }

    fun getAppProcesses(context: Context): List<f0_2.e.d_2.a_2.c_2> {
        val currentAppUid = context.applicationInfo.uid
        val currentProcess = context.applicationInfo.processName
        val manager: ActivityManager? = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing service or a null list yields an empty result.
        val runningProcesses = manager?.runningAppProcesses ?: emptyList()
        // Only processes with the app's uid are kept. Foreground is set by comparing names with
        // applicationInfo.processName, not by importance.
        return runningProcesses.filterNotNull().filter {
            it.uid == currentAppUid
        }.map {
            f0_2.e.d_2.a_2.c_2
                .a()
                .e(it.processName)
                .d(it.pid)
                .c(it.importance)
                .b(it.processName == currentProcess)
                .a()
        }
    }

    fun getCurrentProcessInfo(context: Context): f0_2.e.d_2.a_2.c_2 {
        val myPid = Process.myPid()
        // The fallback record has importance 0 and foreground false.
        return getAppProcesses(context).firstOrNull {
            it.c() == myPid
        } ?: buildProcessInfo(currentProcessName(), myPid)
    }
}
