package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * The values provided by the nearest [ApplicationTheme] composable; must be read during
 * composition.
 */
object ApplicationTheme {

    val colors: ApplicationColors
        @Composable
        @ReadOnlyComposable
        get() = LocalApplicationColors.current

    val dimensions: ApplicationDimensions
        @Composable
        @ReadOnlyComposable
        get() = LocalApplicationDimensions.current

    val typography: ApplicationTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalApplicationTypography.current
}
