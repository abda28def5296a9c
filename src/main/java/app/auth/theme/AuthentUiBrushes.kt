/*
 * Holds optional background brushes for primary and secondary buttons.
 */
package app.auth.theme

import androidx.compose.ui.graphics.Brush

data class AuthentUiBrushes(
    private val primaryButtonBackgroundBrush: Brush? = null,
    private val secondaryButtonBackgroundBrush: Brush? = null
)
