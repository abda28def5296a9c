package account2

/**
 * Represents an OTP media.
 *
 * @property notification How the OTP is delivered, "EMAIL" or "SMS".
 * @property address Phone number or email to notify the user about the OTP.
 */
data class OtpMedia(
    private val type: String?,
    private val notification: String?,
    val media: String?,
    private val libelle: String?,
    val address: String?
) {
    /**
     * This is an exact, case-sensitive match. A null or differently cased notification is neither
     * email nor SMS.
     */
    fun isEmail(): Boolean {
        return notification == "EMAIL"
    }

    fun isSms(): Boolean {
        return notification == "SMS"
    }

    override fun toString(): String {
        return "OTPMedia(type=$type, notification=$notification, media=$media, libelle=$libelle, adresse=$address)"
    }
}
