/*
 * Builds fixed color, typography, dimension, shape and icon settings for the authentication UI
 * from the app's Gen8 palette and fonts. Gen8AuthentUiTheme hands them to AuthentUiTheme, choosing
 * the light or dark colors on each call. All values are top-level private vals initialized once,
 * so every call shares the same instances.
 */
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
import app.auth.theme.createColors
import app.auth.theme.createDarkColors
import app.base.Drawables
import app.theme3.AppFonts
import app.theme3.ColorPalette
import app.theme3.Gen8Palette

/**
 * Light scheme: content and focus-state colors both use brandOnContainer, and focus and hover
 * share the tertiary color.
 */
private val lightColors =
    createColors(
        contentColor = Gen8Palette.brandOnContainer,
        focusColorState = Gen8Palette.brandOnContainer,
        errorColor = Gen8Palette.lightColorScheme.error,
        focusColor = ColorPalette.tertiary,
        hoverColor = ColorPalette.tertiary,
        backgroundColor = Gen8Palette.tileBackground,
        disabledColor = Gen8Palette.brandContainer,
    )

/**
 * Compared with the light scheme, tileBackground and brandContainer trade the background and
 * disabled roles, content and focus state use tileHeaderBackground, and surface replaces tertiary
 * for focus and hover.
 */
private val darkColors =
    createDarkColors(
        contentColor = Gen8Palette.tileHeaderBackground,
        focusColorState = Gen8Palette.tileHeaderBackground,
        errorColor = Gen8Palette.darkColorScheme.error,
        focusColor = ColorPalette.surface,
        hoverColor = ColorPalette.surface,
        backgroundColor = Gen8Palette.brandContainer,
        disabledColor = Gen8Palette.tileBackground,
    )

/**
 * error and hyperlink are both bodyMedium with an underline added, while labelLarge reuses
 * bodyMedium unchanged.
 */
private val typography =
    AuthentUiTypography(
        titleMedium = AppFonts.typography.titleMedium,
        titleSmall = AppFonts.typography.titleSmall,
        bodyMedium = AppFonts.typography.bodyMedium,
        bodySmall = AppFonts.typography.bodySmall,
        error = AppFonts.typography.bodyMedium.copy(textDecoration = TextDecoration.Underline),
        labelLarge = AppFonts.typography.bodyMedium,
        hyperlink = AppFonts.typography.bodyMedium.copy(textDecoration = TextDecoration.Underline),
    )

/**
 * No error icon is given; the password and confirm-password fields share the placeholder icon,
 * while the login field gets the profile icon.
 */
private val config =
    AuthentUiDisplay(
        errorIconResId = null,
        passwordFieldLeadingIconResId = Drawables.ic_authent_placeholder,
        loginFieldLeadingIconResId = Drawables.ic_authent_profile,
        confirmPasswordFieldLeadingIconResId = Drawables.ic_authent_placeholder,
    )

private val dimensions =
    AuthentUiDimensions(
        screenVerticalPadding = 4.dp,
        horizontalPadding = 16.dp,
        verticalPadding = 20.dp,
        buttonMinWidth = 70.dp,
        paddingBetweenTitleAndDescription = 16.dp,
        buttonMinHeight = 48.dp,
        buttonContentPadding = PaddingValues(horizontal = 30.dp, vertical = 8.dp),
        cardElevation = 2.dp,
    )

private val shapes =
    AuthentUiShapes(
        buttonShape = RoundedCornerShape(4.dp),
        outlinedTextFieldShape = RoundedCornerShape(2.dp),
        cardShape = RoundedCornerShape(4.dp),
    )

/**
 * When no argument is passed, the darkTheme default is evaluated on each call; only the colors
 * depend on it.
 */
@Composable
fun Gen8AuthentUiTheme(
    darkTheme: Boolean = Gen8Palette.isGen8InDarkTheme(),
    content: @Composable () -> Unit,
) {
    AuthentUiTheme(
        colors = if (darkTheme) darkColors else lightColors,
        typography = typography,
        dimensions = dimensions,
        shapes = shapes,
        displays = config,
        content = content,
    )
}
