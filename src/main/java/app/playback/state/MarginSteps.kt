package app.playback.state

/**
 * The margins, in minutes, that may be picked before the start and after the end of a recording.
 */
data class MarginSteps(
    val startSteps: List<Int>,
    val endSteps: List<Int>,
)
