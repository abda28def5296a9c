/*
 * Carries optional background brushes for primary and secondary buttons; each stays null unless
 * set.
 */
package app.welbevia.compose

import androidx.compose.ui.graphics.Brush

internal data class WelbeViaBrushes(
    val primaryButtonBackgroundBrush: Brush? = null,
    val secondaryButtonBackgroundBrush: Brush? = null,
)
