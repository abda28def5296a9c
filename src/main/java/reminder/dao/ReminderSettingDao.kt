package reminder.dao

import reminder.ReminderSettingEntity

/** The reminder settings (table reminder_setting_entity, a key and its value). */
interface ReminderSettingDao {
    suspend fun insert(setting: ReminderSettingEntity)
    suspend fun getSettingValue(key: String): String?
    suspend fun deleteAll()
}
