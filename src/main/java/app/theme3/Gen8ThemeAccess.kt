/*
 * Gives the current theme colours and dimensions both as Kotlin properties and as Java-callable
 * functions that read the same composition locals.
 */
package app.theme3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Reads theme values from Gen8Theme's composition locals; callable only during composition.
 */
object Gen8ThemeAccess {
    val colors: Gen8Colors
        @Composable
        @ReadOnlyComposable
        get() = LocalGen8Colors.current

    val dimens: Gen8Dimensions
        @Composable
        @ReadOnlyComposable
        get() = LocalGen8Dimensions.current

    /**
     * Renamed for the JVM because the property's own getter already takes the name getColors.
     */
    @Composable
    @ReadOnlyComposable
    @JvmName("colors")
    fun getColors(): Gen8Colors = colors

    @Composable
    @ReadOnlyComposable
    @JvmName("dimens")
    fun getDimens(): Gen8Dimensions = dimens
}
