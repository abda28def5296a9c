package program

/**
 * A live stream of a stored channel (kept as JSON in the channel table's streams column).
 */
data class StreamInfo(
    val drm: String,
    val format: String,
    val url: String,
    val bitrate: Int?,
    val definition: String?,
    val casId: String?,
    val casProvider: String?,
    val casServiceId: String?
)
