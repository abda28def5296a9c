/*
 * Defines the fixed base colours of the Gen8 theme and builds from them the Material 3 light and
 * dark ColorSchemes, plus matching light and dark Gen8Colors sets that Gen8Theme chooses between.
 * Many named colours are aliases chained back to a few hex bases. Changing a base therefore
 * recolours every alias and scheme slot that refers to it. Object properties are initialised top
 * to bottom, so an alias must be declared after the colour it copies. isGen8InDarkTheme decides
 * which set applies from the AppCompat default night mode.
 */
package app.theme3

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.slf4j.LoggerFactory

/**
 * The Gen8 colours, read as Gen8Palette.x.
 */
object Gen8Palette {

/**
 * The darkest base: primary and text in light mode, background and surface in dark mode.
 */
val brandPrimary: Color = Color(0xFF1B1818)

val brandOnPrimary: Color = Color(0xFF363030)

val brandContainer: Color = Color(0xFF504949)

val brandOnContainer: Color = Color(0xFF6B6161)

/**
 * Used for primary and onBackground in dark mode and for content drawn on brandPrimary in light
 * mode.
 */
val neutralSurface: Color = Color(0xFFF3F2F2)

val disabledBackground: Color = Color(0xFFE7E4E4)

val tileHeaderBackground: Color = Color(0xFF9E9494)

val tileBackground: Color = Color(0xFFCFC9C9)

/**
 * Private, and used as promoBackground in both Gen8Colors sets, so promo areas keep one fill in
 * either mode.
 */
private val promoYellow: Color = Color(0xFFFFD000)

/**
 * Private; it is reachable from outside only through surfaceVariant and
 * promoDetailsBackgroundColor.
 */
private val white: Color = Color(0xFFFFFFFF)

/**
 * The aliases below add no new values. For example, textOnLight resolves to contentOnLight, then
 * nearBlack, then brandPrimary, so all four hold the same colour.
 */
val lightGray: Color = disabledBackground

val nearBlack: Color = brandPrimary

val nearWhite: Color = neutralSurface

val contentOnLight: Color = nearBlack

val textOnLight: Color = contentOnLight

/**
 * Resolves through nearWhite to neutralSurface.
 */
val contentOnDark: Color = nearWhite

/**
 * Role names the screens read. Each resolves to one of the base colours above, or to white or the
 * brand colour: the button fill (surfaceTint) and its content (surfaceVariant) are the same in
 * both modes; outlineColor is the light-mode line and header text colour, outlineVariant its
 * dark-mode counterpart.
 */
val surfaceTint: Color = ColorPalette.primary

val surfaceVariant: Color = white

val outlineColor: Color = tileBackground

val outlineVariant: Color = brandOnPrimary

val dialogBorderColor: Color = tileBackground

/**
 * Through contentOnLight this is brandPrimary, the same as normal light-mode text.
 */
val disabledContent: Color = contentOnLight

val surfaceColor: Color = contentOnDark

val baseSurface: Color = tileHeaderBackground

val secondary: Color = brandOnContainer

val onSecondary: Color = neutralSurface

/**
 * These light and dark pairs repeat values placed in the schemes below; for example, lightPrimary
 * and lightColorScheme.primary are both brandPrimary. They are separate references, so editing one
 * of these lines does not change the schemes.
 */
val lightPrimary: Color = brandPrimary

val lightOnPrimary: Color = neutralSurface

val lightBackground: Color = disabledBackground

val lightOnBackground: Color = brandPrimary

val darkPrimary: Color = neutralSurface

val darkOnPrimary: Color = brandPrimary

val darkSurface: Color = brandPrimary

val darkOnBackground: Color = neutralSurface

/**
 * Slots not named here keep the Material 3 light defaults. The error colour is a literal, not one
 * of the bases. Background and surface share disabledBackground, so surfaces blend into the page.
 */
val lightColorScheme: ColorScheme = lightColorScheme(
    primary = brandPrimary,
    onPrimary = neutralSurface,
    primaryContainer = neutralSurface,
    onPrimaryContainer = brandPrimary,
    inversePrimary = neutralSurface,
    secondary = brandOnContainer,
    onSecondary = neutralSurface,
    secondaryContainer = disabledBackground,
    onSecondaryContainer = brandPrimary,
    tertiary = brandOnPrimary,
    onTertiary = neutralSurface,
    tertiaryContainer = disabledBackground,
    onTertiaryContainer = brandPrimary,
    background = disabledBackground,
    onBackground = brandPrimary,
    surface = disabledBackground,
    onSurface = brandPrimary,
    surfaceVariant = neutralSurface,
    onSurfaceVariant = brandPrimary,
    inverseSurface = brandPrimary,
    inverseOnSurface = neutralSurface,
    error = Color(0xFFD90D25),
    outlineVariant = tileBackground,
    surfaceContainer = tileBackground,
    surfaceContainerHigh = tileBackground,
    surfaceContainerHighest = neutralSurface
)

/**
 * link, selectedBorder and cardBackground are omitted, so they default to brand
 * (ColorPalette.primary) and to tileBackground (here disabledBackground). The Gen8Colors field
 * tileHeaderBackground takes neutralSurface, not the palette's own tileHeaderBackground; names
 * here do not map one to one.
 */
val lightGen8Colors: Gen8Colors = Gen8Colors(
    brand = ColorPalette.primary,
    promoBackground = promoYellow,
    disabledBackground = disabledBackground,
    tileHeaderBackground = neutralSurface,
    contentVodBackground = neutralSurface,
    promoOnBackground = brandPrimary,
    promoStrikeoutPrice = brandOnContainer,
    promoDetailsBackgroundColor = white,
    selectedTileHeaderBackground = brandPrimary,
    selectedTileHeaderContent = neutralSurface,
    tileBackground = disabledBackground
)

/**
 * Mostly swaps the light roles: brandPrimary becomes background and surface, and neutralSurface
 * becomes primary and on-colours. Unlisted slots keep the Material 3 dark defaults.
 */
val darkColorScheme: ColorScheme = darkColorScheme(
    primary = neutralSurface,
    onPrimary = brandPrimary,
    primaryContainer = neutralSurface,
    onPrimaryContainer = brandPrimary,
    inversePrimary = brandPrimary,
    secondary = tileHeaderBackground,
    onSecondary = neutralSurface,
    secondaryContainer = brandPrimary,
    onSecondaryContainer = disabledBackground,
    tertiary = tileBackground,
    onTertiary = brandPrimary,
    tertiaryContainer = tileHeaderBackground,
    onTertiaryContainer = brandContainer,
    background = brandPrimary,
    onBackground = neutralSurface,
    surface = brandPrimary,
    onSurface = neutralSurface,
    surfaceVariant = brandContainer,
    onSurfaceVariant = neutralSurface,
    inverseSurface = brandOnContainer,
    inverseOnSurface = neutralSurface,
    error = Color(0xFFE77A74),
    outlineVariant = brandOnPrimary,
    surfaceContainer = brandOnPrimary,
    surfaceContainerHigh = brandOnPrimary,
    surfaceContainerHighest = brandContainer
)

/**
 * Here the omitted defaults resolve to ColorPalette.secondary for link and selectedBorder, and to
 * brandContainer for cardBackground. promoOnBackground stays brandPrimary, matching the yellow
 * promo fill used in both modes.
 */
val darkGen8Colors: Gen8Colors = Gen8Colors(
    brand = ColorPalette.secondary,
    promoBackground = promoYellow,
    disabledBackground = brandOnPrimary,
    tileHeaderBackground = brandOnContainer,
    contentVodBackground = brandContainer,
    promoOnBackground = brandPrimary,
    promoStrikeoutPrice = tileBackground,
    promoDetailsBackgroundColor = white,
    selectedTileHeaderBackground = disabledBackground,
    selectedTileHeaderContent = brandPrimary,
    tileBackground = brandContainer
)

private val logger = LoggerFactory.getLogger("Color")

@Composable
fun isGen8InDarkTheme(): Boolean {
    // Current AppTheme Mode
    val appTheme = AppCompatDelegate.getDefaultNightMode()
    return when (appTheme) {
        // Theme Mode Light ?
        AppCompatDelegate.MODE_NIGHT_NO -> false
        // Theme Mode Dark ?
        AppCompatDelegate.MODE_NIGHT_YES -> true
        // Any other mode follows the system
        else -> isSystemInDarkTheme()
    }
}
}
