/*
 * Maps a status string to LineStatus by comparing it with each status code in turn, ignoring
 * letter case. It returns the first match, or UNKNOWN when none matches. The object exposes the
 * same conversion as a static method for Java callers.
 */
package app.status

/**
 * Helper pour convertir une chaîne de caractère en status
 */
fun String.parseAccountStatus() : LineStatus  {
    return if (LineStatus.ACTIVE.code.equals(this, true)) {
        LineStatus.ACTIVE
    } else if (LineStatus.ACTIVATED.code.equals(this, true)) {
        LineStatus.ACTIVATED
    } else if (LineStatus.PENDING.code.equals(this, true)) {
        LineStatus.PENDING
    } else if (LineStatus.SUSPENDED.code.equals(this, true)) {
        LineStatus.SUSPENDED
    } else if (LineStatus.PROSPECT.code.equals(this, true)) {
        LineStatus.PROSPECT
    } else if (LineStatus.TERMINATED.code.equals(this, true)) {
        LineStatus.TERMINATED
    } else if (LineStatus.UNKNOWN.code.equals(this, true)) {
        LineStatus.UNKNOWN
    } else {
        LineStatus.UNKNOWN
    }
}

object AccountStatusParser {
    @JvmStatic
    fun parseAccountStatus(status: String): LineStatus = status.parseAccountStatus()
}
