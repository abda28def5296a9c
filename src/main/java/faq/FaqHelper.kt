package faq

/**
 * Help requests of the app.
 */
object FaqHelper {
    /**
     * A screen that can describe the device and app for a help request.
     */
    interface Listener {
        fun getDeveloperInfo(): Map<String, String>
    }
}
