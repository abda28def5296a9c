package app.player

/**
 * The app's hidden strings of the application key, read by index.
 *
 * The app keeps these values only in hidden form and this build decodes none of them (see
 * app.crypto2.CipherBase): every index reads as "" (not available). A job needing one of these
 * values takes it at run time from the app's own configuration.
 */
object CatalogUiState {

    fun decodeString(index: Int): String = ""
}
