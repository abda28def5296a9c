package app.extension

import android.app.AlarmManager
import android.os.Build

/**
 * Check if AlarmManager is permitted to schedule exact alarms
 */
fun AlarmManager.canScheduleExact(): Boolean {
    // Before Android 12 (S), exact alarms need no runtime grant, so this reports true.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        canScheduleExactAlarms()
    } else {
        true
    }
}
