package app.theme3

import androidx.compose.ui.graphics.Color

/**
 * The brand colours.
 */
object ColorPalette {
    /**
     * Always null; exposed as a nullable Integer placeholder.
     */
    val noValue: Int? = null
    val primary: Color = Color(4292414757L)
    val secondary: Color = Color(4293153637L)
    /**
     * Tertiary and surface share the same color value.
     */
    val tertiary: Color = Color(4278247572L)
    val surface: Color = Color(4278247572L)
    /**
     * Disabled and highlight both take the neutral surface from Gen8Palette, read once when this
     * object initializes.
     */
    val disabled: Color = Gen8Palette.neutralSurface
    val highlight: Color = Gen8Palette.neutralSurface

    /**
     * The variants and on-surface colours of the light and dark sets: the brand colour of each
     * mode, and the palette's text colour on its surfaces.
     */
    val lightPrimaryVariant: Color = primary
    val lightOnSurface: Color = Gen8Palette.brandPrimary
    val darkPrimaryVariant: Color = secondary
    val darkOnSurface: Color = Gen8Palette.neutralSurface
}
