/*
 * Wraps an error message in a value whose equality and hashing depend only on that message.
 */
package mediacontent

/**
 * Media content error carrying a message.
 */
class MediaContentError internal constructor(private val message: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaContentError) return false

        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        return message.hashCode()
    }

    /**
     * An empty message prints the class name instead of a blank string.
     */
    override fun toString(): String =
        if (message.isNotEmpty()) message else "MediaContentError"
}
