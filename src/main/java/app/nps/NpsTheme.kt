/*
 * Supplies the app's theme values to Compose content through composition locals. NpsTheme picks a
 * color palette from the system dark setting unless one is passed, keeps a single colors object
 * across recompositions, and provides colors, dimensions, typography, shapes and displays to its
 * content. darkColors and lightColors build the palettes, which differ in their defaults and in
 * the isDark flag they set. applyAllCaps reads the displays settings to decide button text casing.
 */
package app.nps

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Static locals: a new provided value recomposes the whole subtree under the provider, not only
 * the readers. The factory value (here lightColors()) is used only when no NpsTheme sits above the
 * reader.
 */
val LocalColors = staticCompositionLocalOf { lightColors() }
val LocalTypography = staticCompositionLocalOf { NpsTypography() }
val LocalDimensions = staticCompositionLocalOf { NpsDimensions() }
val LocalShapes = staticCompositionLocalOf { NpsShapes() }
/**
 * Carries the NpsDisplays value that NpsTheme receives as displays.
 */
val LocalLayout = staticCompositionLocalOf { NpsDisplays() }

/**
 * The colors default is evaluated on each composition, so switching the system dark setting swaps
 * between the darkColors and lightColors palettes. The other defaults come from NpsThemeAccessors.
 */
@Composable
fun NpsTheme(
    colors: NpsColors = if (isSystemInDarkTheme()) darkColors() else lightColors(),
    typography: NpsTypography = NpsThemeAccessors.typography,
    dimensions: NpsDimensions = NpsThemeAccessors.dimensions,
    shapes: NpsShapes = NpsThemeAccessors.shapes,
    displays: NpsDisplays = NpsThemeAccessors.displays,
    content: @Composable () -> Unit,
) {
    // One colors instance is kept across recompositions and refreshed with the given values
    val rememberedColors = remember { colors.copy() }.apply { updateFrom(colors) }
    // Only calls made inside content see these values. A nested NpsTheme overrides them for its
    // own subtree only.
    CompositionLocalProvider(
        LocalColors provides rememberedColors,
        LocalDimensions provides dimensions,
        LocalTypography provides typography,
        LocalShapes provides shapes,
        LocalLayout provides displays,
        content = content,
    )
}

/**
 * Returns the receiver uppercased when buttonAllCaps is true, otherwise unchanged; "Send" becomes
 * "SEND". Kotlin's uppercase() does not depend on the device locale.
 */
@Composable
fun String.applyAllCaps(): String = if (NpsThemeAccessors.displays.buttonAllCaps) uppercase() else this

/**
 * icon defaults to primary, and link and linkTint to onPrimary, so overriding those also changes
 * them: darkColors(primary = Color.Red) gives a red icon too. isDark is always true here.
 */
fun darkColors(
    primary: Color = Color(0xFF42424F),
    onPrimary: Color = Color.White,
    secondary: Color = Color(0xFF666666),
    onSecondary: Color = Color.White,
    background: Color = Color.White,
    surface: Color = Color.White.copy(alpha = 0.12f),
    onSurface: Color = Color.DarkGray,
    error: Color = Color.LightGray,
    onError: Color = Color.White,
    title: Color = Color(0xFF333333),
    subtitle: Color = Color(0xFF555555),
    button: Color = Color.White.copy(alpha = 0.8f),
    buttonText: Color = Color.White,
    border: Color = Color(0xFF999999),
    divider: Color = Color(0xFF363030),
    icon: Color = primary,
    iconTint: Color = Color.Gray,
    link: Color = onPrimary,
    linkTint: Color = onPrimary,
    shadow: Color = Color.Gray,
) = NpsColors(
    primary = primary,
    onPrimary = onPrimary,
    secondary = secondary,
    onSecondary = onSecondary,
    background = background,
    surface = surface,
    onSurface = onSurface,
    error = error,
    onError = onError,
    title = title,
    subtitle = subtitle,
    button = button,
    buttonText = buttonText,
    border = border,
    divider = divider,
    icon = icon,
    iconTint = iconTint,
    link = link,
    linkTint = linkTint,
    shadow = shadow,
    isDark = true,
)

/**
 * Same derived defaults as darkColors: icon follows primary, link and linkTint follow onPrimary.
 * isDark is always false here.
 */
fun lightColors(
    primary: Color = Color.White,
    onPrimary: Color = Color.Black,
    secondary: Color = Color.Unspecified,
    onSecondary: Color = Color.White,
    background: Color = Color.Black,
    surface: Color = Color(0xFFE6E6E6),
    onSurface: Color = Color.White,
    error: Color = Color.White,
    onError: Color = Color.Black,
    title: Color = Color(0xFFE4E4E3),
    subtitle: Color = Color.Black,
    button: Color = Color.Black,
    buttonText: Color = Color.White,
    border: Color = Color(0xFF999999),
    divider: Color = Color(0xFFEEEEEE),
    icon: Color = primary,
    iconTint: Color = Color.Gray,
    link: Color = onPrimary,
    linkTint: Color = onPrimary,
    shadow: Color = Color.LightGray,
) = NpsColors(
    primary = primary,
    onPrimary = onPrimary,
    secondary = secondary,
    onSecondary = onSecondary,
    background = background,
    surface = surface,
    onSurface = onSurface,
    error = error,
    onError = onError,
    title = title,
    subtitle = subtitle,
    button = button,
    buttonText = buttonText,
    border = border,
    divider = divider,
    icon = icon,
    iconTint = iconTint,
    link = link,
    linkTint = linkTint,
    shadow = shadow,
    isDark = false,
)
