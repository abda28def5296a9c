/*
 * Supplies the consent screens' visual values through Compose composition locals. Six static
 * locals each hold one value object, seeded by a private default factory, and the PrivacyTheme
 * object exposes read-only composable getters over them. The PrivacyTheme composable provides five
 * of those locals around its content, while the one read by applyAllCaps keeps its default.
 * darkColorScheme and lightColorScheme build a ThemeColors from 38 colors plus an isLight flag.
 * Eleven parameters default to onPrimary, and Kotlin evaluates defaults in order, so passing only
 * onPrimary also recolors primaryContainer, the four secondary roles, surfaceVariant,
 * onSurfaceVariant, inverseSurface, error, errorContainer and surfaceContainerLow.
 */
package app.privacy3

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import java.util.Locale

/**
 * CompositionLocal providing [ThemeColors].
 */
internal val LocalColors: ProvidableCompositionLocal<ThemeColors> = staticCompositionLocalOf(::DefaultColors)
/**
 * CompositionLocal providing [PrivacyTypography].
 */
internal val LocalTypography: ProvidableCompositionLocal<PrivacyTypography> = staticCompositionLocalOf(::DefaultTypography)
/**
 * CompositionLocal providing [PrivacyDimensions].
 */
internal val LocalShapes: ProvidableCompositionLocal<PrivacyDimensions> = staticCompositionLocalOf(::DefaultShapes)
/**
 * CompositionLocal providing [PrivacyShapes].
 */
internal val LocalTextStyles: ProvidableCompositionLocal<PrivacyShapes> = staticCompositionLocalOf(::DefaultTextStyles)
/**
 * CompositionLocal providing [PrivacyDrawables].
 */
internal val LocalSpacing: ProvidableCompositionLocal<PrivacyDrawables> = staticCompositionLocalOf(::DefaultSpacing)
/**
 * CompositionLocal providing [PrivacyDisplays].
 */
internal val LocalDimens: ProvidableCompositionLocal<PrivacyDisplays> = staticCompositionLocalOf(::DefaultDimens)
/**
 * The values of the enclosing [PrivacyTheme] composable, read by the consent screens (its compiled
 * accessor is PrivacyTheme.java).
 */
object PrivacyTheme {
    // Each getter reads a local's current value, so it only works during composition. Outside any
    // PrivacyTheme call this falls back to DefaultColors, which is the light scheme whatever the
    // system dark setting. Inside one, it is the single instance the composable remembers.
    val colorScheme: ThemeColors @Composable @ReadOnlyComposable get() = LocalColors.current
    val typography: PrivacyTypography @Composable @ReadOnlyComposable get() = LocalTypography.current
    // The getter and local names do not match: dimensions reads LocalShapes, shapes reads
    // LocalTextStyles, drawables reads LocalSpacing and displays reads LocalDimens. Match a getter
    // to its local by type when changing either side.
    val dimensions: PrivacyDimensions @Composable @ReadOnlyComposable get() = LocalShapes.current
    val shapes: PrivacyShapes @Composable @ReadOnlyComposable get() = LocalTextStyles.current
    val drawables: PrivacyDrawables @Composable @ReadOnlyComposable get() = LocalSpacing.current
    // This is the only getter whose local the PrivacyTheme composable does not provide. It yields
    // the default PrivacyDisplays unless another CompositionLocalProvider sets LocalDimens.
    val displays: PrivacyDisplays @Composable @ReadOnlyComposable get() = LocalDimens.current
}
/**
 * Creates the default [ThemeColors].
 */
private fun DefaultColors() = lightColorScheme()
/**
 * Creates the default [PrivacyTypography].
 */
private fun DefaultTypography() = PrivacyTypography()
/**
 * Creates the default [PrivacyDimensions].
 */
private fun DefaultShapes() = PrivacyDimensions()
/**
 * Creates the default [PrivacyShapes].
 */
private fun DefaultTextStyles() = PrivacyShapes()
/**
 * Creates the default [PrivacyDrawables].
 */
private fun DefaultSpacing() = PrivacyDrawables()
/**
 * Creates the default [PrivacyDisplays].
 */
private fun DefaultDimens() = PrivacyDisplays()
/**
 * The core theme wrapper, provides the theme values to the [content]
 * using [CompositionLocals][androidx.compose.runtime.CompositionLocal].
 *
 * @param colors The [ThemeColors] to provide, by default the dark or light scheme following the system setting.
 * @param typography The [PrivacyTypography] to provide.
 * @param shapes The [PrivacyDimensions] to provide.
 * @param textStyles The [PrivacyShapes] to provide.
 * @param spacing The [PrivacyDrawables] to provide.
 * @param content The content within this theme providing scope.
 */
@Composable
fun PrivacyTheme(
    colors: ThemeColors = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme(),
    typography: PrivacyTypography = PrivacyTheme.typography,
    shapes: PrivacyDimensions = PrivacyTheme.dimensions,
    textStyles: PrivacyShapes = PrivacyTheme.shapes,
    spacing: PrivacyDrawables = PrivacyTheme.drawables,
    content: @Composable () -> Unit,
) {
    // remember keeps the instance made by colors.copy() on first composition, and copyFrom(colors)
    // is applied to that same instance on every recomposition. LocalColors is a static local, so
    // handing it a new object would recompose the whole content. Keeping one identity avoids that
    // while the instance still takes in the colors passed this time, for example after the system
    // switches between dark and light.
    val rememberedColors = remember { colors.copy() }.apply { copyFrom(colors) }
    // The order of the provides pairs does not matter. The locals are static, so passing a
    // different instance of typography, shapes, textStyles or spacing invalidates and recomposes
    // everything inside content. Passing the same instances leaves content alone.
    CompositionLocalProvider(
        LocalColors provides rememberedColors,
        LocalShapes provides shapes,
        LocalTypography provides typography,
        LocalTextStyles provides textStyles,
        LocalSpacing provides spacing,
    ) {
        // content sees the values provided here. Those values are the explicit arguments, or
        // otherwise the enclosing theme's typography, dimensions, shapes and drawables, because
        // those defaults read PrivacyTheme. Colors differ: when not passed, a nested call picks
        // the dark or light scheme from the system setting rather than inheriting the outer
        // colors.
        content()
    }
}
/**
 * Simple [String] extension function, which upper-cases the string
 * if configured for the loaded theme.
 */
@Composable
@ReadOnlyComposable
fun String.applyAllCaps(): String {
    // The flag comes from PrivacyTheme.displays, that is LocalDimens, which PrivacyTheme() does not
    // provide, so the default PrivacyDisplays decides. The function is marked
    // ReadOnlyComposable, so it must only read composition values and never emit UI or remember
    // state.
    val strAllCaps: String =
        if (PrivacyTheme.displays.buttonAllCaps) {
            // Locale.ROOT makes the result independent of the device language. For example, "skip"
            // becomes "SKIP" even under a Turkish locale, where a locale-aware uppercase would
            // turn the i into a dotted capital İ.
            uppercase(Locale.ROOT)
        } else {
            // When the flag is false, the receiver is returned unchanged, so callers may pass any
            // string, including an empty one.
            this
        }
    // The result is recomputed on every composition that reads it. A change to the provided
    // PrivacyDisplays flag is therefore reflected the next time the caller recomposes.
    return strAllCaps
}
/**
 * Creates the dark [ThemeColors], with a default for every color not supplied.
 */
@Stable
fun darkColorScheme(
    primary: Color = Color.Black,
    onPrimary: Color = Color.White,
    primaryContainer: Color = onPrimary,
    onPrimaryContainer: Color = Color.White,
    inversePrimary: Color = Color.DarkGray,
    secondary: Color = onPrimary,
    onSecondary: Color = onPrimary,
    secondaryContainer: Color = onPrimary,
    onSecondaryContainer: Color = onPrimary,
    tertiary: Color = Color.LightGray,
    onTertiary: Color = Color.White,
    tertiaryContainer: Color = Color.Transparent,
    onTertiaryContainer: Color = Color.White,
    background: Color = Color.White,
    onBackground: Color = Color.Transparent,
    surface: Color = Color.White,
    onSurface: Color = Color.Transparent,
    surfaceVariant: Color = onPrimary,
    onSurfaceVariant: Color = onPrimary,
    surfaceTint: Color = Color.DarkGray,
    inverseSurface: Color = onPrimary,
    inverseOnSurface: Color = Color.DarkGray,
    error: Color = onPrimary,
    onError: Color = Color.DarkGray,
    errorContainer: Color = onPrimary,
    onErrorContainer: Color = Color.White,
    surfaceBright: Color = Color.White,
    surfaceContainerHighest: Color = Color.DarkGray,
    surfaceContainerLow: Color = onPrimary,
    surfaceDim: Color = Color.Transparent,
    primaryFixed: Color = Color.Transparent,
    surfaceContainerLowest: Color = Color.Transparent,
    outline: Color = Color.White,
    scrim: Color = Color.White,
    surfaceContainer: Color = Color.White,
    surfaceContainerHigh: Color = Color.White,
    secondaryFixed: Color = Color.White,
    outlineVariant: Color = Color.White
): ThemeColors =
    ThemeColors(
        primary = primary,
        onPrimary = onPrimary,
        primaryContainer = primaryContainer,
        onPrimaryContainer = onPrimaryContainer,
        inversePrimary = inversePrimary,
        secondary = secondary,
        onSecondary = onSecondary,
        secondaryContainer = secondaryContainer,
        onSecondaryContainer = onSecondaryContainer,
        tertiary = tertiary,
        onTertiary = onTertiary,
        tertiaryContainer = tertiaryContainer,
        onTertiaryContainer = onTertiaryContainer,
        background = background,
        onBackground = onBackground,
        surface = surface,
        onSurface = onSurface,
        surfaceVariant = surfaceVariant,
        onSurfaceVariant = onSurfaceVariant,
        surfaceTint = surfaceTint,
        inverseSurface = inverseSurface,
        inverseOnSurface = inverseOnSurface,
        error = error,
        onError = onError,
        errorContainer = errorContainer,
        onErrorContainer = onErrorContainer,
        surfaceBright = surfaceBright,
        surfaceContainerHighest = surfaceContainerHighest,
        surfaceContainerLow = surfaceContainerLow,
        surfaceDim = surfaceDim,
        primaryFixed = primaryFixed,
        surfaceContainerLowest = surfaceContainerLowest,
        outline = outline,
        scrim = scrim,
        surfaceContainer = surfaceContainer,
        surfaceContainerHigh = surfaceContainerHigh,
        secondaryFixed = secondaryFixed,
        outlineVariant = outlineVariant,
        isLight = false
    )
/**
 * Creates the light [ThemeColors], with a default for every color not supplied.
 */
@Stable
fun lightColorScheme(
    primary: Color = Color.White,
    onPrimary: Color = Color.Black,
    primaryContainer: Color = onPrimary,
    onPrimaryContainer: Color = Color.Unspecified,
    inversePrimary: Color = Color.LightGray,
    secondary: Color = onPrimary,
    onSecondary: Color = onPrimary,
    secondaryContainer: Color = onPrimary,
    onSecondaryContainer: Color = onPrimary,
    tertiary: Color = Color.Gray,
    onTertiary: Color = Color.White,
    tertiaryContainer: Color = Color.Black,
    onTertiaryContainer: Color = Color.Black,
    background: Color = Color.Black,
    onBackground: Color = Color.Transparent,
    surface: Color = Color.Black,
    onSurface: Color = Color.Transparent,
    surfaceVariant: Color = onPrimary,
    onSurfaceVariant: Color = onPrimary,
    surfaceTint: Color = Color.LightGray,
    inverseSurface: Color = onPrimary,
    inverseOnSurface: Color = Color.LightGray,
    error: Color = onPrimary,
    onError: Color = Color.LightGray,
    errorContainer: Color = onPrimary,
    onErrorContainer: Color = Color.Unspecified,
    surfaceBright: Color = Color.Unspecified,
    surfaceContainerHighest: Color = Color.LightGray,
    surfaceContainerLow: Color = onPrimary,
    surfaceDim: Color = Color.Transparent,
    primaryFixed: Color = Color.Transparent,
    surfaceContainerLowest: Color = Color.Transparent,
    outline: Color = Color.Black,
    scrim: Color = Color.Black,
    surfaceContainer: Color = Color.Black,
    surfaceContainerHigh: Color = Color.Black,
    secondaryFixed: Color = Color.Black,
    outlineVariant: Color = Color.Black
): ThemeColors =
    ThemeColors(
        primary = primary,
        onPrimary = onPrimary,
        primaryContainer = primaryContainer,
        onPrimaryContainer = onPrimaryContainer,
        inversePrimary = inversePrimary,
        secondary = secondary,
        onSecondary = onSecondary,
        secondaryContainer = secondaryContainer,
        onSecondaryContainer = onSecondaryContainer,
        tertiary = tertiary,
        onTertiary = onTertiary,
        tertiaryContainer = tertiaryContainer,
        onTertiaryContainer = onTertiaryContainer,
        background = background,
        onBackground = onBackground,
        surface = surface,
        onSurface = onSurface,
        surfaceVariant = surfaceVariant,
        onSurfaceVariant = onSurfaceVariant,
        surfaceTint = surfaceTint,
        inverseSurface = inverseSurface,
        inverseOnSurface = inverseOnSurface,
        error = error,
        onError = onError,
        errorContainer = errorContainer,
        onErrorContainer = onErrorContainer,
        surfaceBright = surfaceBright,
        surfaceContainerHighest = surfaceContainerHighest,
        surfaceContainerLow = surfaceContainerLow,
        surfaceDim = surfaceDim,
        primaryFixed = primaryFixed,
        surfaceContainerLowest = surfaceContainerLowest,
        outline = outline,
        scrim = scrim,
        surfaceContainer = surfaceContainer,
        surfaceContainerHigh = surfaceContainerHigh,
        secondaryFixed = secondaryFixed,
        outlineVariant = outlineVariant,
        isLight = true
    )
