package app.browse

/**
 * The shapes of tile images: landscape 16:9, portrait 2:3 and square 1:1.
 */
enum class ImageFormat(val ratio: Float) {
    FORMAT_16_9(16f / 9f),
    FORMAT_2_3(2f / 3f),
    FORMAT_1_1(1f)
}

/**
 * Finds the tile shape of a content from its preferred image ratio (width / height).
 */
object ImageFormats {
    /** The format whose ratio is nearest to [ratio], or null when no ratio is known. */
    fun fromAspectRatio(ratio: Float?): ImageFormat? =
        ratio?.let { r -> ImageFormat.values().minByOrNull { kotlin.math.abs(it.ratio - r) } }
}
