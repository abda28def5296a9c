/*
 * Wraps composable content in four nested theme layers: Material colours, the AuthentUi base
 * theme, the AuthentUi login theme, and a colour local. One set of colour, dimension, display,
 * typography and shape objects feeds them; each layer takes the matching converted piece, so
 * content sees all layers consistently.
 */
package app.login.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import app.auth.theme.AuthentUiTheme
import app.auth.theme.LocalAuthentUiColors
import theme.AuthentUiLoginTheme

/**
 * When colors is omitted, isSystemInDarkTheme is evaluated during composition to pick
 * ThemeColors.dark() or light(); the other defaults are new instances on each call.
 */
@Composable
fun LoginAccountTheme(
    colors: ThemeColors =             if (isSystemInDarkTheme())
        ThemeColors.dark()
    else
        ThemeColors.light(),
    dimensions: LoginAccountDimensions = LoginAccountDimensions(),
    display: LoginAccountDisplay = LoginAccountDisplay(),
    typography: LoginAccountTypography = LoginAccountTypography(),
    shapes: LoginAccountShapes = LoginAccountShapes(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = colors.colorScheme()
    ) {
        AuthentUiTheme(
            colors = colors.authentUiColors(),
            typography = typography.typography,
            dimensions = dimensions.authentUiDimensions,
            shapes = shapes.authentUiShapes,
            displays = display.authentUiDisplay
        ) {
            AuthentUiLoginTheme(
                colors = colors.colorState(),
                dimensions = dimensions.authentUiLoginDimensions,
                display = display.authentUiLoginDisplay
            ) {
                // The innermost provider of a CompositionLocal wins, so content reads
                // colors.localColors() from LocalAuthentUiColors even if an outer theme layer also
                // provides it.
                CompositionLocalProvider(
                    LocalAuthentUiColors provides colors.localColors(),
                ) {
                    content()
                }
            }
        }
    }
}
