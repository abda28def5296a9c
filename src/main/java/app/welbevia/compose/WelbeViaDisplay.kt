package app.welbevia.compose

import app.auth.defaults.DisplayDefaults as AppContainer

/**
 * The drawable default is read from AppContainer each time an instance is built; it may be null.
 */
data class WelbeViaDisplay(
    val popupButtonVertically: Boolean = true,
    val buttonAllCaps: Boolean = false,
    val hyperLinkDrawableResId: Int? = AppContainer.hyperLinkDrawableResId
)
