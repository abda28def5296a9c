/*
 * Gson-mapped recording settings from the web service: retention days, margin limits and defaults
 * in minutes, and duration bounds in seconds.
 */
package app.recording

import com.google.gson.annotations.SerializedName

/**
 * Units differ per field as the names state, so convert before comparing margins with durations.
 */
internal data class SettingsWsModel(
    @SerializedName("recordingsKeepDays") val recordingsKeepDays: Int,
    @SerializedName("maxBeginMarginMinutes") val maxBeginMarginMinutes: Int,
    @SerializedName("maxEndMarginMinutes") val maxEndMarginMinutes: Int,
    @SerializedName("defaultBeginMarginMinutes") val defaultBeginMarginMinutes: Int,
    @SerializedName("defaultEndMarginMinutes") val defaultEndMarginMinutes: Int,
    @SerializedName("maxRecordingDurationSeconds") val maxRecordingDurationSeconds: Long,
    @SerializedName("minRecordingDurationSeconds") val minRecordingDurationSeconds: Long
)
