/*
 * Defines two default color palettes, composition locals for colors, typography, dimensions,
 * shapes, brushes and display settings, and applyTheme, which fills those locals for its content.
 * applyTheme uses createColors when the system is in dark theme and buildColors otherwise. It
 * keeps one remembered ThemeColors copy that is updated on each composition and provides it
 * together with the other settings. Code that reads the locals outside applyTheme gets the private
 * factories' defaults.
 */
package app.welbevia.compose

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// Defaults of the light color set
private val LightForegroundColor = Color.White
private val DarkForegroundColor = Color.Black
private val LightBackgroundColor = Color.Black
/**
 * The background defaults to Color.Unspecified rather than a real color, and the other group does
 * the same.
 */
private val DefaultBackgroundColorTransparent = Color.Unspecified
/**
 * Aliases LightForegroundColor, so buildColors gives title and button the same white unless a
 * caller overrides one of them.
 */
private val DefaultButtonLightBlack = LightForegroundColor
private val LightButtonDarkBlack = Color.Black
private val DefaultDarkBlack = Color.White
private val DefaultBlack = Color.Black
/**
 * Link and highlight default to the same red here, as the blue pair below does in createColors.
 */
private val Default_Light_Red = Color.Red
private val Default_Alt_Red = Color.Red

// Defaults of the dark color set
private val Default_DarkGrey = Color(0xFF121212)
private val Default_MediumWhite = Color.White
private val Default_HeaderWhite = Color.White
private val Default_Transparent = Color.Unspecified
/**
 * Aliases Default_DarkGrey, so createColors gives title and button the same color by default.
 */
private val Default_ButtonDarkGrey = Default_DarkGrey
private val Default_ButtonTextWhite = Color.White
private val Default_MediumBlack = Color.Black
private val Default_LightWhite = Color.White
private val Default_Light_Blue = Color.Blue
private val Default_Alt_Blue = Color.Blue

/**
 * applyTheme uses this palette when the system is in dark theme. Every parameter defaults to a
 * constant from the second group.
 */
fun createColors(
    title: Color = Default_DarkGrey,
    body: Color = Default_MediumWhite,
    header: Color = Default_HeaderWhite,
    background: Color = Default_Transparent,
    button: Color = Default_ButtonDarkGrey,
    buttonText: Color = Default_ButtonTextWhite,
    border: Color = Default_MediumBlack,
    item: Color = Default_LightWhite,
    link: Color = Default_Light_Blue,
    highlight: Color = Default_Alt_Blue
): ThemeColors {
    // The arguments are positional, so their order must match the ThemeColors constructor.
    // buildColors passes the final true in the same way.
    val colors = ThemeColors(
        title,
        body,
        header,
        background,
        button,
        buttonText,
        border,
        item,
        link,
        highlight,
        true
    )

    return colors
}

/**
 * Used outside dark theme and as the fallback behind localColors. Every default comes from the
 * first group; for example, title is white and body is black.
 */
fun buildColors(
    title: Color = LightForegroundColor,
    body: Color = DarkForegroundColor,
    header: Color = LightBackgroundColor,
    background: Color = DefaultBackgroundColorTransparent,
    button: Color =DefaultButtonLightBlack,
    buttonText: Color = LightButtonDarkBlack,
    border: Color = DefaultDarkBlack,
    item: Color = DefaultBlack,
    link: Color = Default_Light_Red,
    highlight: Color = Default_Alt_Red,
): ThemeColors {
    val colors = ThemeColors(
        title,
        body,
        header,
        background,
        button,
        buttonText,
        border,
        item,
        link,
        highlight,
        true
    )

    return colors
}
/**
 * A factory runs only when its local is read with no provider above it. localButtonConfig holds
 * WelbeViaShapes and localPopupConfig holds WelbeViaBrushes.
 */
internal val localColors = staticCompositionLocalOf { createDefaultColors() }
internal val localTypography = staticCompositionLocalOf { createDefaultTypography() }
internal val localDimensions = staticCompositionLocalOf { createDefaultDimensions() }
internal val localButtonConfig = staticCompositionLocalOf { createDefaultButtonConfig() }
internal val localPopupConfig = staticCompositionLocalOf { createDefaultPopupConfig() }
internal val localDisplay = staticCompositionLocalOf { createDefaultDisplay() }

/**
 * The colors default is chosen from isSystemInDarkTheme during composition. Any argument passed
 * explicitly replaces its default.
 */
@Composable
fun applyTheme(
    colors: ThemeColors = if (isSystemInDarkTheme()) createColors() else buildColors(),
    typography: WelbeViaTypography = ThemeLocals.typography,
    dimensions: WelbeViaDimensions = ThemeLocals.dimensions,
    shapes: WelbeViaShapes = ThemeLocals.shapes,
    brushes: WelbeViaBrushes = ThemeLocals.brushes,
    display: WelbeViaDisplay = ThemeLocals.display,
    content: @Composable () -> Unit
) {
    // One remembered instance, refreshed with the current colors on each composition
    val sticky = remember { colors.copy() }
    // remember has no keys, so the copy is made once for this call site; without this call, later
    // colors arguments would never reach the provided instance.
    sticky.updateFrom(colors)

    // The values are bound only inside content, and the shapes and brushes arguments go to the
    // locals named for button and popup config.
    CompositionLocalProvider(
        localColors provides sticky,
        localDimensions provides dimensions,
        localTypography provides typography,
        localButtonConfig provides shapes,
        localPopupConfig provides brushes,
        localDisplay provides display
    ) {
        content()
    }
}
/**
 * Each fallback factory builds a fresh instance with its class's own defaults.
 */
private fun createDefaultTypography() = WelbeViaTypography()

private fun createDefaultDimensions() = WelbeViaDimensions()

private fun createDefaultButtonConfig() = WelbeViaShapes()

private fun createDefaultPopupConfig() = WelbeViaBrushes()

private fun createDefaultDisplay() = WelbeViaDisplay()

/**
 * Delegates to buildColors, so the fallback palette is the non-dark one, even under dark theme.
 */
private fun createDefaultColors(): ThemeColors {
    return buildColors()
}
