/*
 * Derives the login theme's colors from one Material 3 scheme and hands them out in the forms the
 * Material theme, the authentication UI and ColorState take. The companion's light and dark
 * factories build each instance from Material's default schemes.
 */
package app.login.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import app.auth.theme.AuthentUiColors
import theme.ColorState

/**
 * The colors of the login screens of one brand, in light or dark mode: the Material scheme and the
 * colors the authentication and login themes draw with.
 */
@Immutable
class ThemeColors(
    private val colorScheme: ColorScheme,
    private val focusColor: Color,
    private val borderColor: Color,
    private val hoverColor: Color,
    private val disabledColor: Color,
    private val disabledContentColor: Color,
    private val successColor: Color,
    private val warningColor: Color,
    private val backgroundColor: Color,
    private val errorColor: Color,
    private val loginPrimaryColor: Color,
    private val loginSecondaryColor: Color,
    private val surfaceColor: Color,
    private val contentColor: Color,
    private val textColor: Color,
) {
    fun colorScheme(): ColorScheme = colorScheme

    /**
     * AuthentUiColors' focusColor takes borderColor, and its focusColorState takes focusColor;
     * of() sets both to primary, so the swap only shows once they differ.
     */
    fun authentUiColors(): AuthentUiColors = AuthentUiColors(
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        focusColor = borderColor,
        disabledColor = disabledColor,
        errorColor = errorColor,
        successColor = successColor,
        warningColor = warningColor,
        focusColorState = focusColor,
        hoverColor = hoverColor,
    )

    /**
     * From of(), the pair is primary and primary at 40% alpha.
     */
    fun colorState(): ColorState = ColorState(loginPrimaryColor, loginSecondaryColor)

    /**
     * Gives the same colors as authentUiColors(), as a new object on each call.
     */
    fun localColors(): AuthentUiColors = authentUiColors()

    companion object {
        // Arguments are positional and all of type Color, so their order must follow the
        // constructor's. For example, the sixth (onTertiary) becomes disabledContentColor, and a
        // shifted argument would still compile but swap colors.
        private fun of(scheme: ColorScheme) = ThemeColors(
            scheme,
            scheme.primary, scheme.primary, scheme.primary,
            scheme.tertiary, scheme.onTertiary,
            scheme.secondary, scheme.secondary,
            scheme.background,
            scheme.error,
            scheme.primary, scheme.primary.copy(alpha = 0.4f),
            scheme.surface, scheme.onSurface, scheme.onSurface,
        )

        // Each call builds a new ThemeColors from Material's default light scheme.
        fun light(): ThemeColors = of(lightColorScheme())

        fun dark(): ThemeColors = of(darkColorScheme())
    }
}
