package app.theme3

import androidx.compose.ui.graphics.Color

/**
 * Holds the app's colour roles beyond Material's scheme. If not passed, link and selectedBorder
 * default to brand and cardBackground defaults to tileBackground. The two selected-tile-header
 * colours are private and cannot be read outside the class.
 */
data class Gen8Colors(
    val brand: Color,
    val promoBackground: Color,
    val promoOnBackground: Color,
    val promoStrikeoutPrice: Color,
    val promoDetailsBackgroundColor: Color,
    val disabledBackground: Color,
    val tileBackground: Color,
    val tileHeaderBackground: Color,
    private val selectedTileHeaderBackground: Color,
    private val selectedTileHeaderContent: Color,
    val contentVodBackground: Color,
    val link: Color = brand,
    val cardBackground: Color = tileBackground,
    val selectedBorder: Color = brand
)
