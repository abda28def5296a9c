/*
 * Builds light and dark NPS colour sets, typography, dimensions and shapes from the Gen8 palette
 * and the app font, then passes them to NpsTheme. These top-level values are created once and
 * shared by every composition. Gen8NpsBackground always picks the light set and gives
 * NpsBackground the active-line check for both the dismiss and the submit path.
 */
package app.ui.nps

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.nps.NpsBackground
import app.nps.NpsColors
import app.nps.NpsDimensions
import app.nps.NpsShapes
import app.nps.NpsTheme
import app.nps.NpsTypography
import app.nps.darkColors as darkNpsColors
import app.nps.lightColors as lightNpsColors
import app.theme3.AppFonts
import app.theme3.ColorPalette
import app.theme3.Gen8Palette

/**
 * The first three arguments are positional, so their order must match lightNpsColors. Here the
 * base surface is used as the surface, while the dark set uses it as the background.
 */
private val lightColors: NpsColors = lightNpsColors(
    Gen8Palette.lightPrimary,
    Gen8Palette.lightOnPrimary,
    Color.Black,
    button = ColorPalette.lightPrimaryVariant,
    icon = Gen8Palette.secondary,
    onSecondary = Gen8Palette.onSecondary,
    surface = Gen8Palette.baseSurface,
    onSurface = ColorPalette.lightOnSurface,
    background = Gen8Palette.lightBackground,
    title = Gen8Palette.lightOnBackground
)

/**
 * The dark set mirrors the light set, with the same secondary, icon and onSecondary colours, so
 * only the primary, surface and text colours change between themes.
 */
private val darkColors: NpsColors = darkNpsColors(
    Gen8Palette.darkPrimary,
    Gen8Palette.darkOnPrimary,
    Color(0xFF666666),
    button = ColorPalette.darkPrimaryVariant,
    icon = Gen8Palette.secondary,
    onSecondary = Gen8Palette.onSecondary,
    surface = Gen8Palette.darkSurface,
    onSurface = ColorPalette.darkOnSurface,
    background = Gen8Palette.baseSurface,
    title = Gen8Palette.darkOnBackground
)

/**
 * The eight styles are passed by position, so reordering them swaps roles. All eight use the app
 * font family, and only the first is bold.
 */
private val typography = NpsTypography(
    TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = AppFonts.fontFamily),
    TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Normal, fontFamily = AppFonts.fontFamily),
    TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, fontFamily = AppFonts.fontFamily),
    TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Normal, fontFamily = AppFonts.fontFamily),
    TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, fontFamily = AppFonts.fontFamily),
    TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal, fontFamily = AppFonts.fontFamily),
    TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = AppFonts.fontFamily),
    TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = AppFonts.fontFamily)
)

/**
 * The dialog elevation comes from the Material 3 alert dialog default, so the NPS dialog sits at
 * the standard alert dialog elevation.
 */
private val dimensions = NpsDimensions(
    buttonElevation = 4.dp,
    dialogElevation = AlertDialogDefaults.TonalElevation,
    dialogForegroundImageSize = 160.dp
)

private val shapes = NpsShapes(
    dialog = RoundedCornerShape(4.dp),
    button = RoundedCornerShape(4.dp)
)

private val logger: Logger = LoggerFactory.getLogger("")

/** Gen8 [NpsTheme] using the Gen8 palette, fonts, dimensions and shapes. */
@Composable
fun Gen8NpsTheme(
    darkTheme: Boolean = Gen8Palette.isGen8InDarkTheme(),
    content: @Composable () -> Unit
) = NpsTheme(
    colors = if (darkTheme) darkColors else lightColors,
    typography = typography,
    dimensions = dimensions,
    shapes = shapes,
    content = content
)

/** Gen8 [NpsBackground] in the light Gen8 theme, with the user's eligibility check. */
@Composable
fun Gen8NpsBackground() {
    val context = LocalContext.current
    // Passing false overrides the palette-based default, so the light theme is used whatever the
    // system setting is.
    Gen8NpsTheme(darkTheme = false) {
        // The remember call is keyed on context, so the same suspend lambda is kept across
        // recompositions and rebuilt only when the context changes.
        val checkActiveLine = remember(context) { suspend { ActiveLineCheck(context) } }
        NpsBackground(
            onDismissed = checkActiveLine, onSubmitted = checkActiveLine,
            npsContent = NpsBackgroundSlots.npsBackgroundDefault,
            promoteContent = NpsBackgroundSlots.npsBackgroundAlt
        )
    }
}
