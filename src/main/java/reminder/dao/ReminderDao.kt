package reminder.dao

import reminder.ReminderEntity

/** The programme reminders (table reminder, one row per broadcast). */
interface ReminderDao {
    suspend fun insert(reminder: ReminderEntity)
    suspend fun getByDiffusionId(diffusionId: String): ReminderEntity?
    suspend fun getAllReminders(): List<ReminderEntity>
    /** The reminders whose alert is still to come (trigger time after [nowMs]). */
    suspend fun getUpcomingReminders(nowMs: Long): List<ReminderEntity>
    suspend fun deleteByDiffusionId(diffusionId: String)
    suspend fun deleteAllReminders()
    /** Deletes the reminders whose programme has ended before [nowMs]. */
    suspend fun deleteExpired(nowMs: Long)
}
