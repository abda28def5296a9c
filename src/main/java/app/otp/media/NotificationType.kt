package app.otp.media

/**
 * How a one-time code reaches the user.
 */
enum class NotificationType {
    SMS,
    Mail
}
