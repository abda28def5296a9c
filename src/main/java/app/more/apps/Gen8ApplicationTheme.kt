/*
 * Builds fixed light and dark color sets, a typography and a set of dimensions from Gen8Palette
 * and AppFonts, and hands them to ApplicationTheme. These private top-level values are created
 * once and shared by every call; only the choice of color set is made per call.
 */
package app.more.apps

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.ApplicationDimensions
import app.theme.ApplicationTheme
import app.theme.darkColors as createDarkColors
import app.theme.lightColors as createLightColors
import app.theme.ApplicationTypography
import app.theme3.AppFonts
import app.theme3.Gen8Palette

/**
 * Secondary, background and surface share outlineColor here and outlineVariant in the dark set, so
 * only primary differs between roles.
 */
private val lightColors = createLightColors(
    primary = Gen8Palette.brandOnContainer,
    secondary = Gen8Palette.outlineColor,
    background = Gen8Palette.outlineColor,
    surface = Gen8Palette.outlineColor,
)

private val darkColors = createDarkColors(
    primary = Gen8Palette.tileHeaderBackground,
    secondary = Gen8Palette.outlineVariant,
    background = Gen8Palette.outlineVariant,
    surface = Gen8Palette.outlineVariant,
)

/**
 * Every style shares one font family. Sizes and weights are: title 12sp medium, itemTitle 14sp
 * bold, itemText 12sp normal and itemAction 12sp bold.
 */
private val typography = ApplicationTypography(
    title = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = AppFonts.fontFamily(),
    ),
    itemTitle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily(),
    ),
    itemText = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily(),
    ),
    itemAction = TextStyle(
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
 * Unless darkTheme is passed, its default is read again on each call. A value of true selects
 * darkColors, whose primary is tileHeaderBackground.
 */
@Composable
fun Gen8ApplicationTheme(darkTheme: Boolean = Gen8Palette.isGen8InDarkTheme(),content: @Composable () -> Unit) =
    ApplicationTheme(
        colors = if (darkTheme) darkColors else lightColors,
        typography = typography,
        dimensions = shapes,
        content = content,
    )
