package app.push

/**
 * Told when the stored push configuration (token, push id, notification state) changed.
 */
interface PushChangeListener {
    fun onPushConfigurationChanged()
}
