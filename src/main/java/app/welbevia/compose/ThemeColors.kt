/*
 * Holds a theme's colors and dark flag as Compose snapshot state, so composables that read a field
 * recompose when it changes. Only code inside the class can set these fields. updateFrom copies
 * another instance's values into this one in place. copy builds a new instance with chosen fields
 * replaced and leaves this one untouched.
 */
package app.welbevia.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

internal class ThemeColors(
    titleColor: Color,
    bodyColor: Color,
    headerColor: Color,
    backgroundColor: Color,
    buttonColor: Color,
    buttonTextColor: Color,
    borderColor: Color,
    iconColor: Color,
    linkColor: Color,
    shadowColor: Color,
    dark: Boolean,
) {
    /**
     * Each constructor parameter only seeds its state holder. The private setters limit later
     * writes to updateFrom.
     */
    var titleColor by mutableStateOf(titleColor)
        private set
    var bodyColor by mutableStateOf(bodyColor)
        private set
    var headerColor by mutableStateOf(headerColor)
        private set
    var backgroundColor by mutableStateOf(backgroundColor)
        private set
    var buttonColor by mutableStateOf(buttonColor)
        private set
    var buttonTextColor by mutableStateOf(buttonTextColor)
        private set
    var borderColor by mutableStateOf(borderColor)
        private set
    var iconColor by mutableStateOf(iconColor)
        private set
    var linkColor by mutableStateOf(linkColor)
        private set
    var shadowColor by mutableStateOf(shadowColor)
        private set
    var isDark by mutableStateOf(dark)
        private set

    /**
     * Overwrites all eleven values while this object stays the same instance, so code that holds a
     * reference sees the new theme without swapping objects. Readers of each changed field are
     * invalidated.
     */
    fun updateFrom(other: ThemeColors) {
        titleColor = other.titleColor
        bodyColor = other.bodyColor
        headerColor = other.headerColor
        backgroundColor = other.backgroundColor
        buttonColor = other.buttonColor
        buttonTextColor = other.buttonTextColor
        borderColor = other.borderColor
        iconColor = other.iconColor
        linkColor = other.linkColor
        shadowColor = other.shadowColor
        isDark = other.isDark
    }

    /**
     * Every parameter defaults to the current value, so copy(isDark = true) yields a separate
     * object that differs only in the dark flag. isDark is passed on as the constructor's dark
     * parameter.
     */
    fun copy(
        titleColor: Color = this.titleColor,
        bodyColor: Color = this.bodyColor,
        headerColor: Color = this.headerColor,
        backgroundColor: Color = this.backgroundColor,
        buttonColor: Color = this.buttonColor,
        buttonTextColor: Color = this.buttonTextColor,
        borderColor: Color = this.borderColor,
        iconColor: Color = this.iconColor,
        linkColor: Color = this.linkColor,
        shadowColor: Color = this.shadowColor,
        isDark: Boolean = this.isDark,
    ): ThemeColors =
        ThemeColors(
            titleColor = titleColor,
            bodyColor = bodyColor,
            headerColor = headerColor,
            backgroundColor = backgroundColor,
            buttonColor = buttonColor,
            buttonTextColor = buttonTextColor,
            borderColor = borderColor,
            iconColor = iconColor,
            linkColor = linkColor,
            shadowColor = shadowColor,
            dark = isDark,
        )
}
