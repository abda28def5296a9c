package app.more.apps

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.ApplicationDimensions
import app.theme.ApplicationTheme2
import app.theme.ApplicationTypography
import app.theme3.AppFonts
import app.theme3.Gen8Palette

/**
 * These palettes and styles are top-level values, so they are created once and shared by every use
 * of this theme.
 */
private val lightColors = ApplicationTheme2.createDarkColors(
    headerBackground = Gen8Palette.brandOnContainer,
    headerTextColor = Gen8Palette.outlineColor,
    subTitleTextColor = Gen8Palette.outlineColor,
    bodyTextColor = Gen8Palette.outlineColor,
)

private val darkColors = ApplicationTheme2.createLightColors(
    headerBackground = Gen8Palette.tileHeaderBackground,
    headerTextColor = Gen8Palette.outlineVariant,
    subTitleTextColor = Gen8Palette.outlineVariant,
    bodyTextColor = Gen8Palette.outlineVariant,
)

/**
 * The sub-header is the largest style here: 14sp bold, against 12sp for the header and body.
 */
private val typography = ApplicationTypography(
    headerTextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = AppFonts.fontFamily(),
    ),
    subHeaderTextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily(),
    ),
    bodyTextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily(),
    ),
    specAnchorTextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily(),
    ),
)

private val shapes = ApplicationDimensions(
    headerTextVerticalMargin = 20.dp,
    itemHorizontalMargin = 12.dp,
)

/**
 * darkTheme is read from Gen8Palette on each call unless the caller passes it. It chooses between
 * darkColors and lightColors, while typography and shapes stay the same in both modes.
 */
@Composable
fun Gen8ApplicationTheme(darkTheme: Boolean = Gen8Palette.isGen8InDarkTheme(),content: @Composable () -> Unit) =
    ApplicationTheme2.ApplicationThemeContent(
        colors = if (darkTheme) darkColors else lightColors,
        typography = typography,
        shapes = shapes,
        content = content,
    )
