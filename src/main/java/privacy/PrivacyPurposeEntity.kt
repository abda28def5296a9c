/*
 * Holds one consent purpose for a session and consent type: current and default values, question
 * texts and a nullable expiry flag.
 */
package privacy

data class PrivacyPurposeEntity(
    var sessionId: String,
    var typeConsent: String,
    var currentValue: Boolean,
    var label: String?,
    val question: String?,
    var shortQuestion: String?,
    var longQuestion: String?,
    var about: String?,
    var defaultValue: Boolean,
    var lastModificationDate: String?,
    var isConsentExpired: Boolean?
)
