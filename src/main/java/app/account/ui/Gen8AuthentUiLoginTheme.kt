/*
 * Builds the login screen's theme values and hands them, with the content, to AuthentUiLoginTheme;
 * only the colors depend on the dark-theme flag.
 */
package app.account.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import app.theme3.Gen8Palette

import app.base.ResourceIds
import app.base.Drawables

import theme.AuthentUiLoginDimensions
import theme.AuthentUiLoginDisplay
import theme.AuthentUiLoginTheme
import theme.ColorState

/**
 * Each color state pairs a full color with the same color at 40% alpha.
 */
private val lightScheme = ColorState(
        Gen8Palette.brandOnPrimary,
        Gen8Palette.brandOnPrimary.copy(alpha = 0.4f),
)

private val darkScheme = ColorState(
        Gen8Palette.surfaceVariant,
        Gen8Palette.surfaceVariant.copy(alpha = 0.4f),
)

private val shapes = AuthentUiLoginDisplay(
        headerLogoRes = Drawables.logo,
)

/**
 * Fixed spacing in dp, shared by the light and dark modes.
 */
private val dimensions = AuthentUiLoginDimensions(
        verticalPadding = Dp(14f),
        connectButtonVerticalMargin = Dp(20f),
        connectButtonHorizontalMargin = Dp(48f),
)

/**
 * darkTheme defaults to the palette's current mode; true picks darkScheme and false picks
 * lightScheme.
 */
@Composable
internal fun Gen8AuthentUiLoginTheme(
        darkTheme: Boolean = Gen8Palette.isGen8InDarkTheme(),
        content: @Composable () -> Unit,
) {
    AuthentUiLoginTheme(
            colors = if (darkTheme) {
                darkScheme
            } else {
                lightScheme
            },
            dimensions = dimensions,
            display = shapes,
            content = content,
    )
}
