/*
 * Holds the Wi-Fi-only download restriction as a mutable flag, with equality and hashing based on
 * that flag alone.
 */
package app.download

class DownloadRestrictions(
        var wifiOnly: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloadRestrictions) return false

        if (wifiOnly != other.wifiOnly) return false

        return true
    }

    /**
     * Because wifiOnly is a var, changing it alters this hash while the instance sits in a
     * hash-based collection.
     */
    override fun hashCode(): Int {
        return wifiOnly.hashCode()
    }

    override fun toString(): String {
        return "DownloadRestrictions(wifiOnly=$wifiOnly)"
    }

}
