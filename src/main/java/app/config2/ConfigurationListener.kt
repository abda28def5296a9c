package app.config2

/**
 * Told when the user's consents change, so that what was sent to the back ends can follow.
 */
interface ConfigurationListener {
    suspend fun onConsentsChanged()
}
