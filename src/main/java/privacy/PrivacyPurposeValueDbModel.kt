/*
 * Stores only the current value of one consent type for a session.
 */
package privacy

data class PrivacyPurposeValueDbModel(
    var sessionId: String,
    var typeConsent: String,
    var currentValue: Boolean
)
