package records

/**
 * One setting of the recordings (a key and its value, both text), stored in the
 * record_setting_entity table (setting_key, setting_value).
 */
data class RecordCastingEntity(
    @get:JvmName("getSettingKey") val key: String,
    @get:JvmName("getSettingValue") val value: String
)
