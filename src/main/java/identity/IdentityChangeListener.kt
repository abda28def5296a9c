package identity

/**
 * Told when the stored identities of the user changed.
 */
interface IdentityChangeListener {
    fun onIdentitiesChanged()
}
