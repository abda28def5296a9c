package notification

/** Called when the user taps an in-app notification (its title, text or action icon). */
fun interface NotificationActionListener {
    fun onAction(value: Int)
}
