package app.playback.state

/**
 * Whether recordings expire, and after how many days they are deleted when they do.
 */
data class RecordsExpiration(
    val enabled: Boolean,
    val keepDays: Int,
)
