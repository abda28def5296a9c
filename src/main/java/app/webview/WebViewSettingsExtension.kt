package app.webview

import android.content.res.Configuration
import android.webkit.WebSettings
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("WebViewSettingsExtension")

/**
 * Extension de {WebSettings} pour Webview afin de gérer le mode d'affichage des pages web.
 * Il permet d'appliquer le mode sombre, clair, ou d'adapter le mode sombre/clair en fonction du thème (auto).
 */
internal fun WebSettings.applyUiMode(configuration: Configuration, modeUi: NightMode) {
    // An explicit NIGHT_NO or NIGHT_YES overrides the system theme. Any other mode follows the
    // configuration.
    when (modeUi) {
        NightMode.NIGHT_NO, NightMode.NIGHT_YES -> this.applyForceDarkMode(modeUi)
        else -> {
            // An undefined night value in uiMode falls back to NIGHT_AUTO.
            when (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> applyForceDarkMode(NightMode.NIGHT_NO)
                Configuration.UI_MODE_NIGHT_YES -> applyForceDarkMode(NightMode.NIGHT_YES)
                else -> applyForceDarkMode(NightMode.NIGHT_AUTO)
            }
        }
    }
}

@Suppress("DEPRECATION")
internal fun WebSettings.applyForceDarkMode(forceDarkMode: NightMode) {
    try {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            // Algorithmic darkening is only on or off, so NIGHT_AUTO allows darkening just like
            // NIGHT_YES.
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(
                this,
                forceDarkMode != NightMode.NIGHT_NO
            )
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // This is the path for WebViews with only FORCE_DARK. If neither feature is supported,
            // the settings stay unchanged.
            val mode = when (forceDarkMode) {
                NightMode.NIGHT_NO -> WebSettingsCompat.FORCE_DARK_OFF
                NightMode.NIGHT_YES -> WebSettingsCompat.FORCE_DARK_ON
                NightMode.NIGHT_AUTO -> WebSettingsCompat.FORCE_DARK_AUTO
            }
            WebSettingsCompat.setForceDark(this, mode)
        }
    } catch (ignored: UnsupportedOperationException) {
        // Fonctionnalité non supportée par la WebView : le mode d'affichage reste inchangé
    }
}
