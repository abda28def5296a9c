package app.devicekeys

/**
 * The app's hidden strings of the device-management back end (Asgard), read by index.
 *
 * The app keeps these values only in hidden form and this build decodes none of them (see
 * app.crypto2.CipherBase): every index reads as "" (not available). A job needing one of these
 * values takes it at run time from the app's own configuration.
 */
object AsgardStrings {

    fun getString(index: Int): String = ""
}
