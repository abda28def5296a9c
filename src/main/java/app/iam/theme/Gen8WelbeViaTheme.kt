/*
 * Defines the light and dark color sets, text styles, sizes, display flags and shapes for the
 * WelbeVia components, and hands them to WelbeViaTheme2.applyTheme around the given content.
 * Gen8WelbeViaTheme picks one of the two color sets from darkTheme. That flag follows the system
 * dark mode unless the caller passes a value. Typography, dimensions, shapes and flags are the
 * same in both modes. All tokens are file-level vals, so they are built once and reused on every
 * recomposition.
 */
package app.iam.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.welbevia.compose.WelbeViaDimensions
import app.welbevia.compose.WelbeViaDisplay
import app.welbevia.compose.WelbeViaShapes
import app.welbevia.compose.WelbeViaTheme2
import app.welbevia.compose.WelbeViaTypography
import app.welbevia.compose.ThemeColors
import app.theme3.AppFonts
import app.theme3.ColorPalette
import app.theme3.Gen8Palette

/**
 * Light mode uses the same Gen8Palette color for primary and for the main background, and
 * brandPrimary for all three content levels.
 */
private val lightColors: ThemeColors = WelbeViaTheme2.buildColors(
    primary = Gen8Palette.disabledBackground,
    welbeViaBackgroundPrimary = Gen8Palette.disabledBackground,
    welbeViaBackgroundSecondary = Gen8Palette.surfaceTint,
    welbeViaBackgroundOverlay = Color.Transparent,
    welbeViaBackgroundDisabled = Color.Transparent,
    welbeViaContentPrimary = Gen8Palette.brandPrimary,
    welbeViaContentSecondary = Gen8Palette.brandPrimary,
    welbeViaContentTertiary = Gen8Palette.brandPrimary,
    welbeViaLinkColor = ColorPalette.primary,
    welbeViaImageIconColor = ColorPalette.primary,
)

/**
 * Dark mode moves primary and the main background to other palette entries. It puts
 * disabledBackground on primary and tertiary content while secondary content stays brandPrimary,
 * and it switches links and icons from ColorPalette.primary to ColorPalette.secondary.
 */
private val darkColors: ThemeColors = WelbeViaTheme2.createColors(
    primary = Gen8Palette.brandOnContainer,
    welbeViaBackgroundPrimary = Gen8Palette.neutralSurface,
    welbeViaBackgroundSecondary = Gen8Palette.surfaceTint,
    welbeViaBackgroundOverlay = Color.Transparent,
    welbeViaBackgroundDisabled = Color.Transparent,
    welbeViaContentPrimary = Gen8Palette.disabledBackground,
    welbeViaContentSecondary = Gen8Palette.brandPrimary,
    welbeViaContentTertiary = Gen8Palette.disabledBackground,
    welbeViaLinkColor = ColorPalette.secondary,
    welbeViaImageIconColor = ColorPalette.secondary,
)

/**
 * Every style is centered and uses AppFonts.fontFamily(). Sizes run from 18 sp for popup titles
 * down to 10 sp for popupCgu, and titles, buttons and popupCgu are bold.
 */
private val typography: WelbeViaTypography = WelbeViaTypography(
    popupTitle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily(),
        textAlign = TextAlign.Center,
    ),
    popupSubtitle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily(),
        textAlign = TextAlign.Center,
    ),
    popupButton = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily(),
        textAlign = TextAlign.Center,
    ),
    popupLink = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily(),
        textAlign = TextAlign.Center,
    ),
    popupCgu = TextStyle(
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily(),
        textAlign = TextAlign.Center,
    ),
    bannerTitle = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily(),
        textAlign = TextAlign.Center,
    ),
    bannerSubtitle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily(),
        textAlign = TextAlign.Center,
    ),
    bannerButton = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily(),
        textAlign = TextAlign.Center,
    ),
)

/**
 * Secondary buttons sit flat at 0 dp while primary buttons get 2 dp of elevation, and popup
 * buttons are at least 42 dp tall.
 */
private val dimensions: WelbeViaDimensions = WelbeViaDimensions(
    primaryButtonElevation = 2.dp,
    secondaryButtonElevation = 0.dp,
    popupExtraHorizontalMargins = 14.dp,
    popupButtonMinHeight = 42.dp,
)

// Both display flags keep their defaults
private val themeFlags: WelbeViaDisplay = WelbeViaDisplay(
    popupMaxWidth = null,
)

/**
 * Only the small shape is given, with 4 dp corners.
 */
private val cornerShapes: WelbeViaShapes = WelbeViaShapes(
    smallShape = RoundedCornerShape(4.dp),
)

@Composable
fun Gen8WelbeViaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    WelbeViaTheme2.applyTheme(
        colors = if (darkTheme) darkColors else lightColors,
        typography = typography,
        dimensions = dimensions,
        shapes = cornerShapes,
        theme = themeFlags,
        content = content,
    )
}
