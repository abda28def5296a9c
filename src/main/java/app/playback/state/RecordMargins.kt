package app.playback.state

/**
 * Margins, in minutes, added before the start and after the end of a recording.
 */
data class RecordMargins(
    val startMargin: Int,
    val endMargin: Int,
)
