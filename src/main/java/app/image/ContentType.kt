package app.image

/**
 * Tile types of catalogue contents; the value is the one the server sends in a content's "type".
 */
enum class ContentType(val value: String) {
    CONTINUE_WATCHING("continue-watching")
}

/**
 * Maps a content's type string to its [ContentType], ignoring case; unknown types give null.
 */
object ContentTypeParser {
    fun parse(type: String?): ContentType? = ContentType.entries.firstOrNull { it.value.equals(type, ignoreCase = true) }
}
