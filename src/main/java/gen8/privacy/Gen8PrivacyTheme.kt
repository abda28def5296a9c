/*
 * Supplies a Gen8-styled set of colours, text styles, dp sizes and corner shapes to PrivacyTheme
 * and wraps the caller's content in it. Gen8PrivacyTheme picks one of two colour schemes from a
 * single flag and passes the other private values through unchanged, so both modes share the same
 * typography, dimensions and shapes. All these values are top-level vals, built once when the
 * file's class is first used rather than on each recomposition.
 */
package gen8.privacy

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.privacy3.PrivacyDimensions
import app.privacy3.PrivacyTheme
import app.privacy3.darkColorScheme
import app.privacy3.lightColorScheme
import app.privacy3.PrivacyShapes
import app.privacy3.PrivacyTypography
import app.theme3.AppFonts
import app.theme3.ColorPalette
import app.theme3.Gen8Palette

/**
 * The default calls Gen8Palette.isGen8InDarkTheme() each time the function runs without an
 * explicit darkTheme, so a caller can force either mode by passing true or false. The content
 * lambda is only forwarded to PrivacyTheme, never invoked here.
 */
@Composable
fun Gen8PrivacyTheme(
    darkTheme: Boolean = Gen8Palette.isGen8InDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Only the colour argument depends on darkTheme: true selects darkColors and false selects
    // lightColors. The three remaining arguments are the same objects in either mode.
    PrivacyTheme(
        colors = if (darkTheme) darkColors else lightColors,
        typography = typography,
        shapes = dimens,
        textStyles = shapes,
        content = content,
    )
}

/**
 * Every style uses AppFonts.fontFamily, so changing that one font changes all of this text. Sizes
 * fall in three steps: 20 sp for dialogTitle, dialogHeadline and consentsHeader, 16 sp for
 * consentsSubHeader only, and 14 sp for all the rest. Every button style is bold, as are
 * dialogTitle, consentsHeader, dialogHyperlink and link. dialogHyperlink is the only style with an
 * underline, while link is bold without one.
 */
private val typography = PrivacyTypography(
    dialogPseudo = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    dialogTitle = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    dialogHeadline = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    dialogHyperlink = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = AppFonts.fontFamily,
        textDecoration = TextDecoration.Underline,
    ),
    dialogIntro = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    dialogLinkDenyAll = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    dialogAcceptButton = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    dialogManageConsentsButton = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    consentsHeader = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    consentsSubHeader = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    consentsIntro = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    consentsFooter = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    consentsAcceptButton = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    consentsDenyButton = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    consentsSaveButton = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    consentsItem = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    consentsItemDescription = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    consentsItemMore = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
    link = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFonts.fontFamily
    ),
    error = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.fontFamily
    ),
)
/**
 * These dp values are handed to PrivacyTheme as its dimensions and are shared by both colour
 * modes. messagePaddingTop is zero, so the dialog's message adds no space above itself.
 */
private val dimens = PrivacyDimensions(
    screenPaddingHorizontal = 8.0.dp,
    appIconSize = 70.0.dp,
    buttonVerticalPadding = 20.0.dp,
    footerHorizontalPadding = 20.0.dp,
    scrollIndicatorWidth = 4.0.dp,
    columnSpacing = 4.0.dp,
    buttonSpacing = 8.0.dp,
    messagePaddingTop = 0.0.dp,
    linkSpacing = 4.0.dp,
    borderWidth = 2.dp,
    titlePaddingTop = 4.0.dp,
)

/**
 * All six shapes use the same 4 dp corner radius, so the dialog and its buttons round alike.
 * Giving one entry a different radius changes only that element.
 */
private val shapes = PrivacyShapes(
    dialog = RoundedCornerShape(4.0.dp),
    dialogAcceptButton = RoundedCornerShape(4.0.dp),
    dialogManageConsentsButton = RoundedCornerShape(4.0.dp),
    consentsDenyAllButton = RoundedCornerShape(4.0.dp),
    consentsAcceptAllButton = RoundedCornerShape(4.0.dp),
    consentsSaveButton = RoundedCornerShape(4.0.dp),
)

/**
 * Most slots point at Gen8Palette.outlineColor. primary and inversePrimary share
 * ColorPalette.primary. secondaryContainer, surfaceContainerLow and surfaceContainerHighest share
 * one fixed literal, and scrim, tertiaryContainer and surfaceContainerLowest are transparent.
 * darkColors keeps this slot-for-slot layout but makes these swaps: outlineVariant for
 * outlineColor in the surface, surfaceVariant, surfaceContainer, background, surfaceBright and
 * surfaceContainerHigh slots; tileHeaderBackground for brandOnContainer; surfaceColor for
 * disabledContent; ColorPalette.secondary for primary; and its own literal in the three shared
 * slots.
 */
private val lightColors = lightColorScheme(
    onSurface = Gen8Palette.disabledContent,
    surface = Gen8Palette.outlineColor,
    primary = ColorPalette.primary,
    onSurfaceVariant = Gen8Palette.brandOnContainer,
    surfaceVariant = Gen8Palette.outlineColor,
    surfaceContainer = Gen8Palette.outlineColor,
    background = Gen8Palette.outlineColor,
    outline = Gen8Palette.outlineColor,
    surfaceTint = Gen8Palette.surfaceTint,
    scrim = Color.Transparent,
    outlineVariant = Gen8Palette.outlineColor,
    secondary = Gen8Palette.surfaceTint,
    tertiaryContainer = Color.Transparent,
    onSecondaryContainer = Gen8Palette.brandOnContainer,
    secondaryContainer = Color(0xFFCCCCCC),
    surfaceBright = Gen8Palette.outlineColor,
    surfaceContainerHigh = Gen8Palette.outlineColor,
    surfaceContainerHighest = Color(0xFFCCCCCC),
    inversePrimary = ColorPalette.primary,
    surfaceContainerLow = Color(0xFFCCCCCC),
    tertiary = Gen8Palette.surfaceTint,
    surfaceDim = Gen8Palette.outlineColor,
    surfaceContainerLowest = Color.Transparent,
)

/**
 * Several slots take the same value as in lightColors and so do not change with the mode:
 * outline, surfaceTint, outlineVariant, secondary, tertiary, surfaceDim, and the transparent
 * ones.
 */
private val darkColors = darkColorScheme(
    onSurface = Gen8Palette.surfaceColor,
    surface = Gen8Palette.outlineVariant,
    primary = ColorPalette.secondary,
    onSurfaceVariant = Gen8Palette.tileHeaderBackground,
    surfaceVariant = Gen8Palette.outlineVariant,
    surfaceContainer = Gen8Palette.outlineVariant,
    background = Gen8Palette.outlineVariant,
    outline = Gen8Palette.outlineColor,
    surfaceTint = Gen8Palette.surfaceTint,
    scrim = Color.Transparent,
    outlineVariant = Gen8Palette.outlineColor,
    secondary = Gen8Palette.surfaceTint,
    tertiaryContainer = Color.Transparent,
    onSecondaryContainer = Gen8Palette.tileHeaderBackground,
    secondaryContainer = Color(0xFF4D4D4D),
    surfaceBright = Gen8Palette.outlineVariant,
    surfaceContainerHigh = Gen8Palette.outlineVariant,
    surfaceContainerHighest = Color(0xFF4D4D4D),
    inversePrimary = ColorPalette.secondary,
    surfaceContainerLow = Color(0xFF4D4D4D),
    tertiary = Gen8Palette.surfaceTint,
    surfaceDim = Gen8Palette.outlineColor,
    surfaceContainerLowest = Color.Transparent,
)
