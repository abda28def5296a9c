/*
 * Supplies theme values to composable content through static composition locals. When no provider
 * is present, each local falls back to a default built by the private factory functions.
 * AuthentUiTheme provides all six locals to its content. Colors come from the light or dark
 * factory, chosen by system dark mode, unless they are passed in. The other five values default to
 * whatever an enclosing provider supplies, so nested themes inherit them.
 */
package app.auth.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * 默认主题值
 */
private fun defaultColors(): AuthentUiColors = createColors()
/**
 * Each call builds a new instance, and the locals below call these only when they are read outside
 * any provider.
 */
private fun defaultDimensions() = AuthentUiDimensions()
private fun defaultTypography() = AuthentUiTypography()
private fun defaultShapes() = AuthentUiShapes()
private fun defaultButtonColors() = AuthentUiBrushes()
private fun defaultTextFieldStyles() = AuthentUiDisplay()

/**
 * 亮色模式颜色配置
 */
fun createColors(
    backgroundColor: Color = Color.Red,
    contentColor: Color = Color.Red,
    focusColor: Color = Color.Red,
    disabledColor: Color = Color.Gray,
    errorColor: Color = Color.Gray,
    successColor: Color = Color.Green,
    warningColor: Color = Color.Green,
    focusColorState: Color = Color.Gray,
    hoverColor: Color = Color.Red
): AuthentUiColors {
    // Every parameter is passed straight through, so callers override only the colors they name.
    // For example, createColors(errorColor = Color.Red) keeps the other eight defaults.
    return AuthentUiColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        focusColor = focusColor,
        disabledColor = disabledColor,
        errorColor = errorColor,
        successColor = successColor,
        warningColor = warningColor,
        focusColorState = focusColorState,
        hoverColor = hoverColor
    )
}

/**
 * 暗色模式颜色配置
 */
fun createDarkColors(
    backgroundColor: Color = Color.Blue,
    contentColor: Color = Color.Blue,
    focusColor: Color = Color.Red,
    disabledColor: Color = Color.Gray,
    errorColor: Color = Color.Gray,
    successColor: Color = Color.Green,
    warningColor: Color = Color.Green,
    focusColorState: Color = Color.Gray,
    hoverColor: Color = Color.Blue
): AuthentUiColors {
    // This uses the same mapping as createColors. Only the defaults for backgroundColor,
    // contentColor and hoverColor differ.
    return AuthentUiColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        focusColor = focusColor,
        disabledColor = disabledColor,
        errorColor = errorColor,
        successColor = successColor,
        warningColor = warningColor,
        focusColorState = focusColorState,
        hoverColor = hoverColor
    )
}

/**
 * 局部 Composition Local 对象
 */
val LocalAuthentUiColors = staticCompositionLocalOf { defaultColors() }
val LocalAuthentUiDimensions = staticCompositionLocalOf { defaultDimensions() }
val LocalAuthentUiTypography = staticCompositionLocalOf { defaultTypography() }
val LocalAuthentUiShapes = staticCompositionLocalOf { defaultShapes() }
val LocalAuthentUiButtonColors = staticCompositionLocalOf { defaultButtonColors() }
val LocalAuthentUiTextFieldStyles = staticCompositionLocalOf { defaultTextFieldStyles() }

/**
 * 提供主题的可组合函数
 */
@Composable
fun AuthentUiTheme(
    colors: AuthentUiColors = if (isSystemInDarkTheme()) createDarkColors() else createColors(),
    typography: AuthentUiTypography = LocalAuthentUiTypography.current,
    dimensions: AuthentUiDimensions = LocalAuthentUiDimensions.current,
    shapes: AuthentUiShapes = LocalAuthentUiShapes.current,
    buttonColors: AuthentUiBrushes = LocalAuthentUiButtonColors.current,
    displays: AuthentUiDisplay = LocalAuthentUiTextFieldStyles.current,
    content: @Composable () -> Unit
) {
    // The holder is created once for this point in the composition and kept across recompositions,
    // so the provider below receives the same instance each time.
    val colorsHolder = remember { colors.copy() }
    // This runs on every recomposition and hands the latest colors to the remembered holder.
    colorsHolder.copyFrom(colors)

    // Because these locals are static, a changed provided value recomposes all of content rather
    // than only the places that read it.
    CompositionLocalProvider(
        LocalAuthentUiTextFieldStyles provides displays,
        LocalAuthentUiShapes provides shapes,
        LocalAuthentUiTypography provides typography,
        LocalAuthentUiColors provides colorsHolder,
        LocalAuthentUiDimensions provides dimensions,
        LocalAuthentUiButtonColors provides buttonColors,
    ) { content() }
}
