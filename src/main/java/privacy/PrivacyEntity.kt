/*
 * Holds per-session privacy screen texts and flags; timestamp defaults to the epoch milliseconds
 * at construction.
 */
package privacy

data class PrivacyEntity(
    var sessionId: String,
    var timestamp: Long = System.currentTimeMillis(),
    var title: String? = null,
    var header: String? = null,
    var footer: String? = null,
    var isDisplay: Boolean = false,
    val needCguDisplay: Boolean = false
)
