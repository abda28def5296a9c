/*
 * Holds the authentication UI palette, with each color wrapped in Compose mutable state so
 * composables reading the getters recompose when a value changes. copy builds a new independent
 * instance whose arguments default to this instance's current values, while copyFrom updates this
 * instance in place from another. The setters are private, so copyFrom is the only way to change
 * colors after construction.
 */
package app.auth.theme

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

class AuthentUiColors(
    backgroundColor: Color,
    contentColor: Color,

    focusColor: Color,
    disabledColor: Color,

    errorColor: Color,
    successColor: Color,
    warningColor: Color,

    focusColorState: Color,
    hoverColor: Color,
) {
    private val backgroundColor = mutableStateOf(backgroundColor)
    private val contentColor = mutableStateOf(contentColor)

    /**
     * The focusColor parameter fills this field, but getBorderColor reads it, whereas
     * getFocusColor reads focusColorState.
     */
    private val focusColor = mutableStateOf(focusColor)
    private val disabledColor = mutableStateOf(disabledColor)

    private val errorColor = mutableStateOf(errorColor)
    private val successColor = mutableStateOf(successColor)
    private val warningColor = mutableStateOf(warningColor)

    private val focusColorState = mutableStateOf(focusColorState)
    private val hoverColor = mutableStateOf(hoverColor)

    /**
     * Returns a copy of this Colors, optionally overriding some of the values.
     */
    fun copy(
        backgroundColor: Color = getBackgroundColor(),
        contentColor: Color = getContentColor(),

        focusColor: Color = getBorderColor(),
        disabledColor: Color = getDisabledColor(),

        errorColor: Color = getErrorColor(),
        successColor: Color = getSuccessColor(),
        warningColor: Color = getWarningColor(),

        focusColorState: Color = getFocusColor(),
        hoverColor: Color = getHoverColor(),
    ) = AuthentUiColors(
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

    /**
     * Reading value inside a composable subscribes that composable to later changes of this state.
     */
    fun getBackgroundColor(): Color = backgroundColor.value

    fun getContentColor(): Color = contentColor.value

    fun getFocusColor(): Color = focusColorState.value

    fun getBorderColor(): Color = focusColor.value

    fun getDisabledColor(): Color = disabledColor.value

    fun getErrorColor(): Color = errorColor.value

    fun getSuccessColor(): Color = successColor.value

    fun getWarningColor(): Color = warningColor.value

    fun getHoverColor(): Color = hoverColor.value

    private fun setFocusColor(focus: Color) {
        focusColorState.value = focus
    }

    private fun setErrorColor(error: Color) {
        errorColor.value = error
    }

    private fun setBorderColor(border: Color) {
        focusColor.value = border
    }

    private fun setDisabledColor(border: Color) {
        disabledColor.value = border
    }

    private fun setWarningColor(warning: Color) {
        warningColor.value = warning
    }

    private fun setSuccessColor(success: Color) {
        successColor.value = success
    }

    private fun setHoverColor(hover: Color) {
        hoverColor.value = hover
    }

    /**
     * Updates seven of the nine colors; backgroundColor and contentColor keep their values because
     * they have no setter. For example, if other returns red from getErrorColor, this instance
     * returns red afterwards, and composables that read it recompose.
     */
    fun copyFrom(other: AuthentUiColors) {
        setBorderColor(other.getBorderColor())
        setDisabledColor(other.getDisabledColor())
        setErrorColor(other.getErrorColor())
        setSuccessColor(other.getSuccessColor())
        setWarningColor(other.getWarningColor())
        // The value read from getFocusColor goes into focusColorState, matching the field that
        // getter reads, so focus and border stay distinct.
        setFocusColor(other.getFocusColor())
        setHoverColor(other.getHoverColor())
    }
}
