package listener

/**
 * Told about the application's life: an update of its version, and its moves between foreground
 * and background.
 */
interface ApplicationListener {
    fun onApplicationUpdated(updated: Boolean) {
    }

    fun onVisibilityChanged(inForeground: Boolean) {
    }
}
