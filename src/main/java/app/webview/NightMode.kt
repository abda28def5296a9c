package app.webview

/**
 * How a web page is shown: light, dark, or following the app's theme.
 */
enum class NightMode {
    NIGHT_NO, NIGHT_YES, NIGHT_AUTO
}
