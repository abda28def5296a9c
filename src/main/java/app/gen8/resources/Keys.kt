package app.gen8.resources

/**
 * The app's hidden keys and ids (player analytics account, CAS web-service id and key, TV-options partner id), read by index.
 *
 * The app keeps these values only in hidden form and this build decodes none of them (see
 * app.crypto2.CipherBase): every index reads as "" (not available). A job needing one of these
 * values takes it at run time from the app's own configuration.
 */
object Keys {

    fun decodeString(index: Int): String = ""
}
