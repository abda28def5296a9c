/*
 * One OTP option ready for display, with non-null media, notification type and address.
 */
package app.otp.media

data class OtpMediaUiModel(
    val media: String,
    val notification: NotificationType,
    val address: String,
)
