package app.recording

import com.google.gson.annotations.SerializedName as c_2

/**
 * Margins are in minutes and durations in seconds, unlike the millisecond margins sent in update
 * requests.
 */
internal data class SettingsWsModel(
    @c_2("recordingsKeepDays") val recordingsKeepDays: Int,
    @c_2("maxBeginMarginMinutes") val maxBeginMarginMinutes: Int,
    @c_2("maxEndMarginMinutes") val maxEndMarginMinutes: Int,
    @c_2("defaultBeginMarginMinutes") val defaultBeginMarginMinutes: Int,
    @c_2("defaultEndMarginMinutes") val defaultEndMarginMinutes: Int,
    @c_2("maxRecordingDurationSeconds") val maxRecordingDurationSeconds: Long,
    @c_2("minRecordingDurationSeconds") val minRecordingDurationSeconds: Long
)
