/*
 * A stateless marker whose two shared instances differ only by reference.
 */
package app.download

class DownloadPlaceholder {

    override fun toString(): String {
        return ""
    }

    companion object {

        val primary = DownloadPlaceholder()
        val secondary = DownloadPlaceholder()
    }
}
