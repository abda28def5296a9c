/*
 * Reads the theme's colours, type, dimensions, shapes and displays from composition locals, so
 * each getter returns the value that the nearest enclosing provider set.
 */
package app.nps

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * ReadOnlyComposable marks these getters as only reading composition state, which lets Compose
 * skip making a group for each read.
 */
object NpsThemeAccessors {
    val colorScheme: NpsColors
        @Composable @ReadOnlyComposable get() = LocalColors.current

    val typography: NpsTypography
        @Composable @ReadOnlyComposable get() = LocalTypography.current

    val dimensions: NpsDimensions
        @Composable @ReadOnlyComposable get() = LocalDimensions.current

    val shapes: NpsShapes
        @Composable @ReadOnlyComposable get() = LocalShapes.current

    val displays: NpsDisplays
        @Composable @ReadOnlyComposable get() = LocalLayout.current
}
