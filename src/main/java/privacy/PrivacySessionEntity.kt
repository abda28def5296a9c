/*
 * Describes one session by id, optional pseudo, type and active flag.
 */
package privacy

data class PrivacySessionEntity(
    var sessionId: String,
    var pseudo: String?,
    var type: String,
    var active: Boolean
)
