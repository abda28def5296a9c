package account2


/**
 * Represents an OTP notification.
 *
 * @property media Media used when no [notification] mode is given.
 * @property notification How the OTP is delivered, "EMAIL" or "SMS".
 * @property address Phone number or email to notify the user about the OTP.
 */
data class OtpNotification(
    private val media: String?,
    private val notification: String?,
    val address: String?
) {

    /**
     * An explicit notification decides on its own. The media is consulted only when the
     * notification is null, and both null gives false.
     */
    fun isEmail(): Boolean {
        return notification?.let { notification == "EMAIL" }
            ?: media?.let { it.contains("EMAIL") } ?: false
    }

    fun isSms(): Boolean {
        // When falling back to the media, SMS is detected from "MOBILE", not from "SMS".
        return notification?.let { notification == "SMS" }
            ?: media?.let { it.contains("MOBILE") } ?: false
    }

    override fun toString(): String {
        return "OTPNotification(media=$media, notification=$notification, address=$address)"
    }
}
