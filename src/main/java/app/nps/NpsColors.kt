/*
 * Holds a palette of twenty colors plus a dark-mode flag as Compose snapshot state, so composables
 * that read a value through its getter recompose when that value changes. Values enter through the
 * internal constructor and are read through plain getter functions. They are replaced either by
 * building a separate instance with copy or by overwriting this instance's state in place with
 * updateFrom. Only updateFrom changes what existing holders of this instance observe, because copy
 * gives the new object its own state holders.
 */
package app.nps

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * The constructor is internal, so code outside the module gets new instances by calling copy on an
 * existing one.
 */
class NpsColors internal constructor(
    primary: Color,
    onPrimary: Color,
    secondary: Color,
    onSecondary: Color,
    background: Color,
    surface: Color,
    onSurface: Color,
    error: Color,
    onError: Color,
    title: Color,
    subtitle: Color,
    button: Color,
    buttonText: Color,
    border: Color,
    divider: Color,
    icon: Color,
    iconTint: Color,
    link: Color,
    linkTint: Color,
    shadow: Color,
    isDark: Boolean,
) {

    /**
     * Each value sits in its own mutableStateOf holder, and every backing property is private, so
     * after construction updateFrom is the only way to change them.
     */
    private var primary: Color by mutableStateOf(primary)
    private var onPrimary: Color by mutableStateOf(onPrimary)
    private var secondary: Color by mutableStateOf(secondary)
    private var onSecondary: Color by mutableStateOf(onSecondary)
    private var background: Color by mutableStateOf(background)
    private var surface: Color by mutableStateOf(surface)
    private var onSurface: Color by mutableStateOf(onSurface)
    private var error: Color by mutableStateOf(error)
    private var onError: Color by mutableStateOf(onError)
    private var title: Color by mutableStateOf(title)
    private var subtitle: Color by mutableStateOf(subtitle)
    private var button: Color by mutableStateOf(button)
    private var buttonText: Color by mutableStateOf(buttonText)
    private var border: Color by mutableStateOf(border)
    private var divider: Color by mutableStateOf(divider)
    private var icon: Color by mutableStateOf(icon)
    private var iconTint: Color by mutableStateOf(iconTint)
    private var link: Color by mutableStateOf(link)
    private var linkTint: Color by mutableStateOf(linkTint)
    private var shadow: Color by mutableStateOf(shadow)
    /**
     * A Boolean property named isDark would get a JVM getter also called isDark, which would clash
     * with the public isDark() function below; renaming the accessors avoids that signature clash.
     */
    @get:JvmName("isDarkState") @set:JvmName("setDarkState")
    private var isDark: Boolean by mutableStateOf(isDark)

    /**
     * Calling these getters during composition records a read of the underlying state, which ties
     * the caller's recomposition to later writes from updateFrom.
     */
    fun primary(): Color = primary
    fun onPrimary(): Color = onPrimary
    fun secondary(): Color = secondary
    fun onSecondary(): Color = onSecondary
    fun background(): Color = background
    fun surface(): Color = surface
    fun onSurface(): Color = onSurface
    fun error(): Color = error
    fun onError(): Color = onError
    fun title(): Color = title
    fun subtitle(): Color = subtitle
    fun button(): Color = button
    fun buttonText(): Color = buttonText
    fun border(): Color = border
    fun divider(): Color = divider
    fun icon(): Color = icon
    fun iconTint(): Color = iconTint
    fun link(): Color = link
    fun linkTint(): Color = linkTint
    fun shadow(): Color = shadow
    fun isDark(): Boolean = isDark

    /**
     * Every argument defaults to this instance's current value, so copy(primary = x) changes one
     * color and carries over the other nineteen colors and the flag. The result holds fresh state,
     * so later updates to either object leave the other untouched.
     */
    fun copy(
        primary: Color = this.primary,
        onPrimary: Color = this.onPrimary,
        secondary: Color = this.secondary,
        onSecondary: Color = this.onSecondary,
        background: Color = this.background,
        surface: Color = this.surface,
        onSurface: Color = this.onSurface,
        error: Color = this.error,
        onError: Color = this.onError,
        title: Color = this.title,
        subtitle: Color = this.subtitle,
        button: Color = this.button,
        buttonText: Color = this.buttonText,
        border: Color = this.border,
        divider: Color = this.divider,
        icon: Color = this.icon,
        iconTint: Color = this.iconTint,
        link: Color = this.link,
        linkTint: Color = this.linkTint,
        shadow: Color = this.shadow,
        isDark: Boolean = this.isDark,
    ): NpsColors = NpsColors(
        primary,
        onPrimary,
        secondary,
        onSecondary,
        background,
        surface,
        onSurface,
        error,
        onError,
        title,
        subtitle,
        button,
        buttonText,
        border,
        divider,
        icon,
        iconTint,
        link,
        linkTint,
        shadow,
        isDark,
    )

    /**
     * Updates these colors in place from [other].
     */
    fun updateFrom(other: NpsColors) {
        // Each line is a separate state write. mutableStateOf uses structural equality by default,
        // so a value equal to the current one does not invalidate its readers. For example,
        // updateFrom(this) triggers no recomposition.
        primary = other.primary()
        onPrimary = other.onPrimary()
        secondary = other.secondary()
        onSecondary = other.onSecondary()
        background = other.background()
        surface = other.surface()
        onSurface = other.onSurface()
        error = other.error()
        onError = other.onError()
        title = other.title()
        subtitle = other.subtitle()
        button = other.button()
        buttonText = other.buttonText()
        border = other.border()
        divider = other.divider()
        icon = other.icon()
        iconTint = other.iconTint()
        link = other.link()
        linkTint = other.linkTint()
        shadow = other.shadow()
        isDark = other.isDark()
    }
}
