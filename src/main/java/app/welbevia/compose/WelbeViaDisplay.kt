package app.welbevia.compose

import app.auth.defaults.DisplayDefaults

/**
 * The drawable default is read from DisplayDefaults each time an instance is built; it may be null.
 */
data class WelbeViaDisplay(
    val popupButtonVertically: Boolean = true,
    val buttonAllCaps: Boolean = false,
    val hyperLinkDrawableResId: Int? = DisplayDefaults.hyperLinkDrawableResId
)
