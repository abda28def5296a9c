package app.player

/**
 * The app's hidden addresses of the ad server, read by index.
 *
 * The app keeps these values only in hidden form and this build decodes none of them (see
 * app.crypto2.CipherBase): every index reads as "" (not available). The ad server's address is
 * taken at run time from the app's settings ("endpoints" / "maagic").
 */
object EndpointUrls {

    fun url(index: Int): String = ""
}
