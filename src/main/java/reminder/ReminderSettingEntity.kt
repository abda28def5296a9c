/*
 * Pairs one reminder setting key with its value, both kept as strings.
 */
package reminder

data class ReminderSettingEntity(
    val settingKey: String,
    val settingValue: String
)
