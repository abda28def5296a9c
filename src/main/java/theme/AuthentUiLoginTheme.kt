/*
 * Wraps composable content in a login theme that publishes colors, dimensions and display
 * resources through three static composition locals, and reads them back through the
 * AuthentUiLoginTheme object. Colors default to a red light palette or a gray dark palette, chosen
 * from the system dark-theme setting. Dimensions and display default to what the enclosing theme
 * already provides, so nested themes inherit them. The caller's ColorState is not provided
 * directly: one copy is remembered per composition, and its state is overwritten on each
 * recomposition.
 */
package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

@Composable
fun AuthentUiLoginTheme(
    colors: ColorState =
        if (isSystemInDarkTheme()) {
            createDarkColors()
        } else {
            createLightColors()
        },
    dimensions: AuthentUiLoginDimensions = AuthentUiLoginTheme.dimensions,
    display: AuthentUiLoginDisplay = AuthentUiLoginTheme.display,
    content: @Composable () -> Unit,
) {
    // The remembered instance is updated in place so readers of the local see color changes
    val rememberedColors = remember { colors.copy() }.apply { copyFrom(colors) }

    // A change to a static local's value recomposes everything under it, but the remembered
    // ColorState keeps the same identity, so only readers of its mutable state recompose when
    // colors change.
    CompositionLocalProvider(
        LocalAuthentUiColors provides rememberedColors,
        LocalAuthentUiDimensions provides dimensions,
        LocalAuthentUiDisplay provides display,
    ) {
        content()
    }
}

/**
 * The values provided by the nearest [AuthentUiLoginTheme], read during composition.
 */
object AuthentUiLoginTheme {
    /**
     * Returns the remembered copy, never the caller's instance, so identity checks against the
     * passed ColorState fail.
     */
    val colors: ColorState
        @Composable
        @ReadOnlyComposable
        get() = LocalAuthentUiColors.current

    val dimensions: AuthentUiLoginDimensions
        @Composable
        @ReadOnlyComposable
        get() = LocalAuthentUiDimensions.current

    val display: AuthentUiLoginDisplay
        @Composable
        @ReadOnlyComposable
        get() = LocalAuthentUiDisplay.current
}

/**
 * Outside any AuthentUiLoginTheme, readers get a new light palette and the default dimensions and
 * display values.
 */
val LocalAuthentUiColors = staticCompositionLocalOf { createLightColors() }
val LocalAuthentUiDimensions = staticCompositionLocalOf { AuthentUiLoginDimensions() }
val LocalAuthentUiDisplay = staticCompositionLocalOf { AuthentUiLoginDisplay() }

/**
 * Each color can be overridden; omitted ones fall back to gray and its translucent variant.
 */
fun createDarkColors(
    primary: Color = grayColor,
    secondary: Color = translucentGrayColor,
) = ColorState(
    primary,
    secondary,
)

fun createLightColors(
    primary: Color = redColor,
    secondary: Color = translucentRedColor,
) = ColorState(
    primary,
    secondary,
)

/**
 * Each secondary color is its primary hue at 40 percent alpha.
 */
private val redColor = Color.Red
private val translucentRedColor = Color.Red.copy(alpha = 0.4f)
private val grayColor = Color.Gray
private val translucentGrayColor = Color.Gray.copy(alpha = 0.4f)
