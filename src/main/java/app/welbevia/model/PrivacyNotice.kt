/*
 * Immutable record of a notice's mandatory and dismissed flags, timestamp, versions and count.
 */
package app.welbevia.model

data class PrivacyNotice(
    val id: String,
    val mandatory: Boolean = false,
    val dismissed: Boolean = false,
    val timestamp: Long,
    val version: Int,
    val displayedAtVersion: String,
    val count: Int
) {
    override fun toString(): String = ""
}
