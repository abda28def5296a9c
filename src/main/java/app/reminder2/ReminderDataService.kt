package app.reminder2

import com.dalrera.android.services.common.api.data.DataResult

/**
 * The programme reminders (see app.reminder3.ReminderManager): creating and deleting them, the
 * delay before the programme, setting them again after a reboot, and the device settings their
 * notifications need.
 */
interface ReminderDataService {
    /** Deletes every reminder and cancels its alarm. */
    suspend fun clearAll()
    /** Whether a reminder may be set on the broadcast starting at [dateMs]: Success(true) when one is set, Success(false) when one can be, else the reason. */
    suspend fun createReminder(diffusionId: String, dateMs: Long): DataResult<Boolean>
    /** Sets a reminder; Success holds the delay in minutes before the start. */
    suspend fun createReminder(
        diffusionId: String,
        epgId: String,
        title: String,
        message: String,
        startDateMs: Long,
        expirationDateMs: Long,
        serviceId: String
    ): DataResult<Int>
    /** Deletes the reminder of the broadcast; false when there was none. */
    suspend fun deleteReminder(diffusionId: String): Boolean
    /** Schedules the alarms of the reminders to come again (after a reboot). */
    suspend fun rescheduleReminders()
    /** True when reminders to come may not be delivered (a permission or setting is missing). */
    suspend fun checkReminderHealth(): Boolean
    suspend fun setReminderDelay(delayMn: Int)
    suspend fun reminderDelayMn(): Int
    fun canScheduleExactAlarms(): Boolean
    fun areNotificationsEnabled(): Boolean
    fun isReminderChannelEnabled(): Boolean
    fun isBackgroundRestricted(): Boolean
}
