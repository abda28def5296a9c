package notification

/* The fields of an in-app notification, under the names its views read them by. */
val NotificationConfig.smallIcon: Int get() = getSmallIcon()
val NotificationConfig.width: Int get() = getWidth()
val NotificationConfig.height: Int get() = getHeight()
val NotificationConfig.color: Int get() = getColor()
val NotificationConfig.title: String? get() = getTitle()
val NotificationConfig.description: String? get() = getDescription()
val NotificationConfig.listener: NotificationActionListener? get() = getListener()
val NotificationConfig.timeoutMillis: Long get() = getTimeoutMillis()
