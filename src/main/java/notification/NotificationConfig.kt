/*
 * Holds display settings for a notification in a chainable setter style. Each setter stores its
 * value and returns the same instance, and the getters read the values back unchanged. No value is
 * validated. Numbers default to 0, the texts and listener default to null, and the timeout
 * defaults to 5000 ms until it is set.
 */
package notification

class NotificationConfig {

    private var smallIcon = 0
    private var width = 0
    private var height = 0
    private var color = 0
    private var title: String? = null
    private var description: String? = null
    private var listener: NotificationActionListener? = null
    private var timeoutMillis: Long = 5000

    /**
     * Icon and color can only be set together, so the color must be passed again when only the
     * icon changes.
     */
    fun setSmallIconAndColor(resId: Int, colorId: Int): NotificationConfig {
        this.smallIcon = resId
        this.color = colorId
        return this
    }

    fun setSize(width: Int, height: Int): NotificationConfig {
        this.width = width
        this.height = height
        return this
    }

    fun setTitle(title: String): NotificationConfig {
        this.title = title
        return this
    }

    fun setDescription(description: String): NotificationConfig {
        this.description = description
        return this
    }

    fun setListener(notificationListener: NotificationActionListener): NotificationConfig {
        this.listener = notificationListener
        return this
    }

    /**
     * Any Long is stored as given, including zero or a negative value.
     */
    fun setTimeoutMillis(timeoutMillis: Long): NotificationConfig {
        this.timeoutMillis = timeoutMillis
        return this
    }

    fun getSmallIcon(): Int {
        return smallIcon
    }

    fun getWidth() : Int {
        return width
    }

    fun getHeight() : Int {
        return height
    }

    fun getColor() : Int {
        return color
    }

    fun getTitle() : String? {
        return title
    }

    fun getDescription() : String? {
        return description
    }

    fun getListener() : NotificationActionListener? {
        return listener
    }

    fun getTimeoutMillis() : Long {
        return timeoutMillis
    }

    companion object
}
