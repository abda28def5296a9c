package app.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * Each value sits in Compose snapshot state, so copyFrom can change colors in place and
 * composables reading them recompose.
 */
class ApplicationColors(
    primary: Color,
    secondary: Color,
    background: Color,
    surface: Color,
    darkTheme: Boolean
) {
    private var primaryState by mutableStateOf(primary)
    private fun setPrimary(value: Color) { primaryState = value }

    private var secondaryState by mutableStateOf(secondary)
    private fun setSecondary(value: Color) { secondaryState = value }

    private var backgroundState by mutableStateOf(background)
    private fun setBackground(value: Color) { backgroundState = value }

    private var surfaceState by mutableStateOf(surface)
    private fun setSurface(value: Color) { surfaceState = value }

    private var darkThemeState by mutableStateOf(darkTheme)
    private fun setDarkTheme(value: Boolean) { darkThemeState = value }

    /**
     * Returns the primary color for this theme.
     */
    fun getPrimary(): Color {
        return primaryState
    }

    /**
     * Returns the secondary color for this theme.
     */
    fun getSecondary(): Color {
        return secondaryState
    }

    /**
     * Returns the background color for this theme.
     */
    fun getBackground(): Color {
        return backgroundState
    }

    /**
     * Returns the surface color for this theme.
     */
    fun getSurface(): Color {
        return surfaceState
    }

    /**
     * Returns the dark theme flag of this theme.
     */
    fun isDarkTheme(): Boolean {
        return darkThemeState
    }

    /**
     * Returns a copy of this colors instance with the given values.
     */
    fun copy(
        primary: Color = getPrimary(),
        secondary: Color = getSecondary(),
        background: Color = getBackground(),
        surface: Color = getSurface(),
        darkTheme: Boolean = isDarkTheme()
    ): ApplicationColors = ApplicationColors(
        primary = primary,
        secondary = secondary,
        background = background,
        surface = surface,
        darkTheme = darkTheme
    )

    /**
     * Updates the colors of this instance with the values in [other].
     */
    fun copyFrom(other: ApplicationColors) {
        // Writes all five values into this instance's state; copy instead builds a separate
        // instance with its own state.
        setPrimary(other.getPrimary())
        setSecondary(other.getSecondary())
        setBackground(other.getBackground())
        setSurface(other.getSurface())
        setDarkTheme(other.isDarkTheme())
    }
}
