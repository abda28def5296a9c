package app.image

/**
 * Reads a content's preferred image ratio, written "width/height" (e.g. "16/9"), as a number
 * (16/9 gives 1.777...). A null, malformed or zero-height ratio gives null.
 */
object AspectRatioParser {
    fun parse(ratio: String?): Float? {
        val parts = ratio?.split('/') ?: return null
        if (parts.size != 2) return null
        val width = parts[0].trim().toFloatOrNull() ?: return null
        val height = parts[1].trim().toFloatOrNull() ?: return null
        return if (height == 0f) null else width / height
    }
}
