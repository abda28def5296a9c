/*
 * Maps an OtpMedia to its UI model, or null when it cannot be shown.
 */
package app.otp.media

import account2.OtpMedia

internal fun OtpMedia.toUiModel(): OtpMediaUiModel? {
    // Email is checked before SMS; any other kind, or a null media or address, yields null.
    val notificationType: NotificationType = when {
        isEmail() -> NotificationType.Mail
        isSms() -> NotificationType.SMS
        else -> return null
    }

    val media = media ?: return null
    val address = address ?: return null

    return OtpMediaUiModel(
        media = media,
        notification = notificationType,
        address = address
    )
}
