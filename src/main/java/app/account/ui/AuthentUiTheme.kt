package app.account.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.auth.theme.AuthentUiDimensions
import app.auth.theme.AuthentUiDisplay
import app.auth.theme.AuthentUiShapes
import app.auth.theme.AuthentUiTheme
import app.auth.theme.AuthentUiTypography
import app.auth.theme.createColorsDefaults
import app.auth.theme.createDarkColorsDefaults
import app.base.Drawables
import app.theme3.AppFonts
import app.theme3.ColorPalette
import app.theme3.Gen8Palette

/**
 * Light and dark sets swap tileBackground and brandContainer between white and first. In each set,
 * textPrimary and textSecondary share one color.
 */
private val lightColors =
    createColorsDefaults(
        textPrimary = Gen8Palette.brandOnContainer,
        textSecondary = Gen8Palette.brandOnContainer,
        buttonError = Gen8Palette.lightColorScheme.error,
        buttonText = ColorPalette.tertiary,
        socialButtonText = ColorPalette.tertiary,
        white = Gen8Palette.tileBackground,
        first = Gen8Palette.brandContainer,
    )

private val darkColors =
    createDarkColorsDefaults(
        textPrimary = Gen8Palette.tileHeaderBackground,
        textSecondary = Gen8Palette.tileHeaderBackground,
        buttonError = Gen8Palette.darkColorScheme.error,
        buttonText = ColorPalette.surface,
        socialButtonText = ColorPalette.surface,
        white = Gen8Palette.brandContainer,
        first = Gen8Palette.tileBackground,
    )

/**
 * textUnderline and textLink are the same underlined bodyMedium style. copy builds a new style and
 * leaves AppFonts.typography unchanged.
 */
private val typography =
    AuthentUiTypography(
        title20 = AppFonts.typography.titleMedium,
        subtitle16 = AppFonts.typography.titleSmall,
        text16 = AppFonts.typography.bodyMedium,
        text14 = AppFonts.typography.bodySmall,
        textUnderline = AppFonts.typography.bodyMedium.copy(textDecoration = TextDecoration.Underline),
        buttonText = AppFonts.typography.bodyMedium,
        textLink = AppFonts.typography.bodyMedium.copy(textDecoration = TextDecoration.Underline),
    )

/**
 * The placeholder drawable is used both as the code hint and as the profile photo error image.
 */
private val config =
    AuthentUiDisplay(
        subtitleResId = null,
        codeHintResId = Drawables.ic_authent_placeholder,
        profilePhotoIconResId = Drawables.ic_authent_profile,
        profilePhotoErrorResId = Drawables.ic_authent_placeholder,
    )

/**
 * PaddingValues applies each value to both sides, so 30 dp horizontal adds 60 dp of width and 8 dp
 * vertical adds 16 dp of height.
 */
private val dimensions =
    AuthentUiDimensions(
        countryPickerWeight = 4.dp,
        titleTopMargin = 16.dp,
        loginContainerSpacing = 20.dp,
        buttonLoginMinHeight = 70.dp,
        buttonLoginFontSize = 16.dp,
        editTextMinHeight = 48.dp,
        paddingCustomEditText = PaddingValues(horizontal = 30.dp, vertical = 8.dp),
        dialCodeHorizontalPadding = 2.dp,
    )

private val shapes =
    AuthentUiShapes(
        buttonShape = RoundedCornerShape(4.dp),
        editTextShape = RoundedCornerShape(2.dp),
        phoneEmailSelectorShape = RoundedCornerShape(4.dp),
    )

@Composable
fun Gen8AuthentUiTheme(
    darkTheme: Boolean = Gen8Palette.isGen8InDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Only the colors depend on darkTheme. Typography, dimensions, shapes and config are shared by
    // both modes.
    AuthentUiTheme(
        colors = if (darkTheme) darkColors else lightColors,
        typography = typography,
        dimensions = dimensions,
        shapes = shapes,
        config = config,
        content = content,
    )
}
