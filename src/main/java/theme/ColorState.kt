/*
 * Holds a primary and a secondary color in Compose mutable state, so composables that read them
 * through the getters recompose when the values change. External code can change them only through
 * copyFrom.
 */
package theme

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

class ColorState(primary: Color, secondary: Color) {
    private val primaryColor = mutableStateOf(primary)
    private val secondaryColor = mutableStateOf(secondary)

    /**
     * With no arguments this captures the current values in a new instance that has its own
     * independent state.
     */
    fun copy(
        primary: Color = getPrimaryColor(),
        secondary: Color = getSecondaryColor()
    ) = ColorState(
        primary,
        secondary
    )

    /**
     * Writes the two colors one after the other, as two separate state writes.
     */
    fun copyFrom(other: ColorState) {
        setPrimaryColor(other.getPrimaryColor())
        setSecondaryColor(other.getSecondaryColor())
    }

    fun getPrimaryColor(): Color {
        return primaryColor.value
    }
    fun getSecondaryColor(): Color {
        return secondaryColor.value
    }

    private fun setPrimaryColor(color: Color) {
        primaryColor.value = color
    }
    private fun setSecondaryColor(color: Color) {
        secondaryColor.value = color
    }

}
