package app.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Provides the theme colors, typography and dimensions to the given [content].
 */
@Composable
public fun ApplicationTheme(
    colors: ApplicationColors = if (isSystemInDarkTheme()) darkColors() else lightColors(),
    typography: ApplicationTypography = ApplicationTheme.typography,
    dimensions: ApplicationDimensions = ApplicationTheme.dimensions,
    content: @Composable () -> Unit
) {
    // remember keeps one instance across recompositions, and copyFrom pushes the latest colors
    // into it each time. The object given to the static local never changes, so only readers of a
    // changed color recompose.
    val rememberedColors = remember { colors.copy() }.apply { copyFrom(colors) }

    // Without this provider, the locals fall back to darkColors and default dimensions and
    // typography.
    CompositionLocalProvider(
        LocalApplicationColors provides rememberedColors,
        LocalApplicationDimensions provides dimensions,
        LocalApplicationTypography provides typography,
        content = content
    )
}

/**
 * Provides the functional colors for the components in the application.
 */
public val LocalApplicationColors: ProvidableCompositionLocal<ApplicationColors> = staticCompositionLocalOf { defaultColors() }

/**
 * Provides functional dimensions for the components in the application.
 */
public val LocalApplicationDimensions: ProvidableCompositionLocal<ApplicationDimensions> = staticCompositionLocalOf { defaultDimensions() }

/**
 * Provides functional typography for the components in the application.
 */
public val LocalApplicationTypography: ProvidableCompositionLocal<ApplicationTypography> = staticCompositionLocalOf { defaultTypography() }

//region create theme default values
/**
 * Create a theme default colors is dark theme.
 */
private fun defaultColors(): ApplicationColors = darkColors()

/**
 * Create a theme default dimensions.
 */
private fun defaultDimensions(): ApplicationDimensions = ApplicationDimensions()

/**
 * Create a theme default typography.
 */
private fun defaultTypography(): ApplicationTypography = ApplicationTypography()
//endregion

//region create theme colors values
fun lightColors(
    primary: Color = Color.LightGray,
    secondary: Color = Color.White,
    background: Color = Color.White,
    surface: Color = Color.White,
): ApplicationColors = ApplicationColors(
    primary = primary,
    secondary = secondary,
    background = background,
    surface = surface,
    darkTheme = false
)

/**
 * When no provider is present, defaultColors uses this palette: DarkGray primary, with Black
 * secondary, background and surface.
 */
fun darkColors(
    primary: Color = Color.DarkGray,
    secondary: Color = Color.Black,
    background: Color = Color.Black,
    surface: Color = Color.Black,
): ApplicationColors = ApplicationColors(
    primary = primary,
    secondary = secondary,
    background = background,
    surface = surface,
    darkTheme = true
)
//endregion
