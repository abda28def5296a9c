package program

/**
 * An image of a stored channel (kept as JSON in the channel table's images column).
 */
data class ImageInfo(
    val type: String,
    val url: String
)
