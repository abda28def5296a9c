package app.privacy3

/**
 * What the privacy screens ask of the app: to open a link the user clicked (the privacy policy,
 * the terms, a link of a consent's text).
 */
interface ConsentConfig {
    fun onUrlClick(url: String)
}
