/*
 * Holds a full color scheme in which each of 38 color roles and the light flag sits in its own
 * MutableState, read through public getters. Values change only through copyFrom, which pulls
 * every role from another instance and writes it through private setters. copy instead builds a
 * separate instance from the current values, with named overrides. Because each role is its own
 * state, a reader of one role is affected only when that role's value actually changes, not when
 * the whole scheme is replaced.
 */
package app.privacy3

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * Theme color set whose entries are each held in Compose state, so that
 * readers recompose when the colors are replaced through [copyFrom].
 */
class ThemeColors(
    primary: Color,
    onPrimary: Color,
    primaryContainer: Color,
    onPrimaryContainer: Color,
    inversePrimary: Color,
    secondary: Color,
    onSecondary: Color,
    secondaryContainer: Color,
    onSecondaryContainer: Color,
    tertiary: Color,
    onTertiary: Color,
    tertiaryContainer: Color,
    onTertiaryContainer: Color,
    background: Color,
    onBackground: Color,
    surface: Color,
    onSurface: Color,
    surfaceVariant: Color,
    onSurfaceVariant: Color,
    surfaceTint: Color,
    inverseSurface: Color,
    inverseOnSurface: Color,
    error: Color,
    onError: Color,
    errorContainer: Color,
    onErrorContainer: Color,
    outline: Color,
    outlineVariant: Color,
    scrim: Color,
    surfaceBright: Color,
    surfaceDim: Color,
    surfaceContainer: Color,
    surfaceContainerLow: Color,
    surfaceContainerLowest: Color,
    surfaceContainerHigh: Color,
    surfaceContainerHighest: Color,
    primaryFixed: Color,
    secondaryFixed: Color,
    isLight: Boolean
) {
    /**
     * Each constructor parameter is shadowed by a private state property of the same name; in this
     * initializer the name refers to the parameter, so the state starts with the passed color.
     * mutableStateOf uses structural equality by default, so writing a value equal to the current
     * one does not invalidate readers.
     */
    private val primary = mutableStateOf(primary)
    private val onPrimary = mutableStateOf(onPrimary)
    private val primaryContainer = mutableStateOf(primaryContainer)
    private val onPrimaryContainer = mutableStateOf(onPrimaryContainer)
    private val inversePrimary = mutableStateOf(inversePrimary)
    private val secondary = mutableStateOf(secondary)
    private val onSecondary = mutableStateOf(onSecondary)
    private val secondaryContainer = mutableStateOf(secondaryContainer)
    private val onSecondaryContainer = mutableStateOf(onSecondaryContainer)
    private val tertiary = mutableStateOf(tertiary)
    private val onTertiary = mutableStateOf(onTertiary)
    private val tertiaryContainer = mutableStateOf(tertiaryContainer)
    private val onTertiaryContainer = mutableStateOf(onTertiaryContainer)
    private val background = mutableStateOf(background)
    private val onBackground = mutableStateOf(onBackground)
    private val surface = mutableStateOf(surface)
    private val onSurface = mutableStateOf(onSurface)
    private val surfaceVariant = mutableStateOf(surfaceVariant)
    private val onSurfaceVariant = mutableStateOf(onSurfaceVariant)
    private val surfaceTint = mutableStateOf(surfaceTint)
    private val inverseSurface = mutableStateOf(inverseSurface)
    private val inverseOnSurface = mutableStateOf(inverseOnSurface)
    private val error = mutableStateOf(error)
    private val onError = mutableStateOf(onError)
    private val errorContainer = mutableStateOf(errorContainer)
    private val onErrorContainer = mutableStateOf(onErrorContainer)
    private val outline = mutableStateOf(outline)
    private val outlineVariant = mutableStateOf(outlineVariant)
    private val scrim = mutableStateOf(scrim)
    private val surfaceBright = mutableStateOf(surfaceBright)
    private val surfaceDim = mutableStateOf(surfaceDim)
    private val surfaceContainer = mutableStateOf(surfaceContainer)
    private val surfaceContainerLow = mutableStateOf(surfaceContainerLow)
    private val surfaceContainerLowest = mutableStateOf(surfaceContainerLowest)
    private val surfaceContainerHigh = mutableStateOf(surfaceContainerHigh)
    private val surfaceContainerHighest = mutableStateOf(surfaceContainerHighest)
    /**
     * primaryFixed and secondaryFixed are kept and copied like the other roles, but no tertiary
     * fixed role exists here.
     */
    private val primaryFixed = mutableStateOf(primaryFixed)
    private val secondaryFixed = mutableStateOf(secondaryFixed)
    /**
     * The light flag is stored as state too, so readers of isLight() react when copyFrom switches
     * between a light and a dark scheme.
     */
    private val isLight = mutableStateOf(isLight)

    /**
     * The setters are private, and copyFrom is their only caller, so outside code cannot replace a
     * single role; it must supply a whole ThemeColors to copyFrom or build a new one with copy.
     */
    private fun setOnPrimary(onPrimary: Color) {
        this.onPrimary.value = onPrimary
    }

    private fun setErrorContainer(errorContainer: Color) {
        this.errorContainer.value = errorContainer
    }

    private fun setPrimary(primary: Color) {
        this.primary.value = primary
    }

    private fun setSurfaceBright(surfaceBright: Color) {
        this.surfaceBright.value = surfaceBright
    }

    private fun setSurfaceContainerHighest(surfaceContainerHighest: Color) {
        this.surfaceContainerHighest.value = surfaceContainerHighest
    }

    private fun setSurfaceContainerLow(surfaceContainerLow: Color) {
        this.surfaceContainerLow.value = surfaceContainerLow
    }

    private fun setOnErrorContainer(onErrorContainer: Color) {
        this.onErrorContainer.value = onErrorContainer
    }

    private fun setSurfaceDim(surfaceDim: Color) {
        this.surfaceDim.value = surfaceDim
    }

    private fun setPrimaryFixed(primaryFixed: Color) {
        this.primaryFixed.value = primaryFixed
    }

    private fun setSurfaceContainerLowest(surfaceContainerLowest: Color) {
        this.surfaceContainerLowest.value = surfaceContainerLowest
    }

    private fun setOutline(outline: Color) {
        this.outline.value = outline
    }

    private fun setOnError(onError: Color) {
        this.onError.value = onError
    }

    private fun setScrim(scrim: Color) {
        this.scrim.value = scrim
    }

    private fun setSurfaceVariant(surfaceVariant: Color) {
        this.surfaceVariant.value = surfaceVariant
    }

    private fun setOnSurface(onSurface: Color) {
        this.onSurface.value = onSurface
    }

    private fun setInverseSurface(inverseSurface: Color) {
        this.inverseSurface.value = inverseSurface
    }

    private fun setSurfaceTint(surfaceTint: Color) {
        this.surfaceTint.value = surfaceTint
    }

    private fun setInverseOnSurface(inverseOnSurface: Color) {
        this.inverseOnSurface.value = inverseOnSurface
    }

    private fun setError(error: Color) {
        this.error.value = error
    }

    private fun setOutlineVariant(outlineVariant: Color) {
        this.outlineVariant.value = outlineVariant
    }

    private fun setSurfaceContainer(surfaceContainer: Color) {
        this.surfaceContainer.value = surfaceContainer
    }

    private fun setSecondaryFixed(secondaryFixed: Color) {
        this.secondaryFixed.value = secondaryFixed
    }

    private fun setSurfaceContainerHigh(surfaceContainerHigh: Color) {
        this.surfaceContainerHigh.value = surfaceContainerHigh
    }

    private fun setOnSurfaceVariant(onSurfaceVariant: Color) {
        this.onSurfaceVariant.value = onSurfaceVariant
    }

    private fun setTertiaryContainer(tertiaryContainer: Color) {
        this.tertiaryContainer.value = tertiaryContainer
    }

    private fun setOnTertiaryContainer(onTertiaryContainer: Color) {
        this.onTertiaryContainer.value = onTertiaryContainer
    }

    private fun setOnTertiary(onTertiary: Color) {
        this.onTertiary.value = onTertiary
    }

    private fun setOnSecondary(onSecondary: Color) {
        this.onSecondary.value = onSecondary
    }

    private fun setSecondaryContainer(secondaryContainer: Color) {
        this.secondaryContainer.value = secondaryContainer
    }

    private fun setOnSecondaryContainer(onSecondaryContainer: Color) {
        this.onSecondaryContainer.value = onSecondaryContainer
    }

    private fun setTertiary(tertiary: Color) {
        this.tertiary.value = tertiary
    }

    private fun setOnBackground(onBackground: Color) {
        this.onBackground.value = onBackground
    }

    private fun setSurface(surface: Color) {
        this.surface.value = surface
    }

    private fun setBackground(background: Color) {
        this.background.value = background
    }

    private fun setInversePrimary(inversePrimary: Color) {
        this.inversePrimary.value = inversePrimary
    }

    private fun setSecondary(secondary: Color) {
        this.secondary.value = secondary
    }

    /**
     * Named setLight rather than setIsLight; its only caller is copyFrom, which passes
     * other.isLight().
     */
    private fun setLight(isLight: Boolean) {
        this.isLight.value = isLight
    }

    private fun setPrimaryContainer(primaryContainer: Color) {
        this.primaryContainer.value = primaryContainer
    }

    /**
     * Last setter; any new role needs a state field, a setter, a getter, a copyFrom line, a copy
     * parameter and a constructor argument, or it will not follow theme changes.
     */
    private fun setOnPrimaryContainer(onPrimaryContainer: Color) {
        this.onPrimaryContainer.value = onPrimaryContainer
    }

    /**
     * Each getter returns the state's current value; read during composition or inside a snapshot
     * observer, it subscribes the caller to that one role only.
     */
    fun getOnTertiary(): Color = onTertiary.value

    fun getOnSecondary(): Color = onSecondary.value

    fun getSecondaryContainer(): Color = secondaryContainer.value

    fun getOnSecondaryContainer(): Color = onSecondaryContainer.value

    fun getTertiary(): Color = tertiary.value

    fun getOnBackground(): Color = onBackground.value

    fun getSurface(): Color = surface.value

    fun getBackground(): Color = background.value

    fun getInversePrimary(): Color = inversePrimary.value

    fun getSecondary(): Color = secondary.value

    fun getPrimaryContainer(): Color = primaryContainer.value

    fun getOnPrimaryContainer(): Color = onPrimaryContainer.value

    fun getOnPrimary(): Color = onPrimary.value

    fun getErrorContainer(): Color = errorContainer.value

    /**
     * This function shares its name with the private isLight property; Kotlin keeps functions and
     * properties apart, so the body reads the state, not the function.
     */
    fun isLight(): Boolean = isLight.value

    /** Replaces every color and the light flag with the values of [other]. */
    fun copyFrom(other: ThemeColors) {
        // Each role is written on its own, so the order has no effect on the result. Example: if
        // other differs only in primary, the primary state gets the new color, and the other 38
        // writes store equal values and notify no one. Passing this instance as other changes
        // nothing.
        setPrimary(other.getPrimary())
        setOnPrimary(other.getOnPrimary())
        setPrimaryContainer(other.getPrimaryContainer())
        setOnPrimaryContainer(other.getOnPrimaryContainer())
        setInversePrimary(other.getInversePrimary())
        setSecondary(other.getSecondary())
        setOnSecondary(other.getOnSecondary())
        setSecondaryContainer(other.getSecondaryContainer())
        setOnSecondaryContainer(other.getOnSecondaryContainer())
        setTertiary(other.getTertiary())
        setOnTertiary(other.getOnTertiary())
        setTertiaryContainer(other.getTertiaryContainer())
        setOnTertiaryContainer(other.getOnTertiaryContainer())
        setBackground(other.getBackground())
        setOnBackground(other.getOnBackground())
        setSurface(other.getSurface())
        setOnSurface(other.getOnSurface())
        setSurfaceVariant(other.getSurfaceVariant())
        setOnSurfaceVariant(other.getOnSurfaceVariant())
        setSurfaceTint(other.getSurfaceTint())
        setInverseSurface(other.getInverseSurface())
        setInverseOnSurface(other.getInverseOnSurface())
        setError(other.getError())
        setOnError(other.getOnError())
        setErrorContainer(other.getErrorContainer())
        setOnErrorContainer(other.getOnErrorContainer())
        setOutline(other.getOutline())
        setOutlineVariant(other.getOutlineVariant())
        setScrim(other.getScrim())
        setSurfaceBright(other.getSurfaceBright())
        setSurfaceDim(other.getSurfaceDim())
        setSurfaceContainer(other.getSurfaceContainer())
        setSurfaceContainerLow(other.getSurfaceContainerLow())
        setSurfaceContainerLowest(other.getSurfaceContainerLowest())
        setSurfaceContainerHigh(other.getSurfaceContainerHigh())
        setSurfaceContainerHighest(other.getSurfaceContainerHighest())
        setPrimaryFixed(other.getPrimaryFixed())
        setSecondaryFixed(other.getSecondaryFixed())
        // The light flag is copied last, together with the colors; a caller that reads only
        // isLight() is not affected by color changes.
        setLight(other.isLight())
    }

    /**
     * Getters for the remaining roles follow; they read state the same way as those above and are
     * what copy and copyFrom use to read an instance.
     */
    fun getPrimary(): Color = primary.value

    fun getSurfaceBright(): Color = surfaceBright.value

    fun getSurfaceContainerHighest(): Color = surfaceContainerHighest.value

    fun getSurfaceContainerLow(): Color = surfaceContainerLow.value

    fun getOnErrorContainer(): Color = onErrorContainer.value

    fun getSurfaceDim(): Color = surfaceDim.value

    fun getPrimaryFixed(): Color = primaryFixed.value

    fun getSurfaceContainerLowest(): Color = surfaceContainerLowest.value

    fun getOutline(): Color = outline.value

    fun getOnError(): Color = onError.value

    fun getScrim(): Color = scrim.value

    fun getSurfaceVariant(): Color = surfaceVariant.value

    fun getInverseSurface(): Color = inverseSurface.value

    fun getSurfaceTint(): Color = surfaceTint.value

    fun getInverseOnSurface(): Color = inverseOnSurface.value

    fun getError(): Color = error.value

    fun getOutlineVariant(): Color = outlineVariant.value

    fun getSurfaceContainer(): Color = surfaceContainer.value

    fun getSecondaryFixed(): Color = secondaryFixed.value

    fun getSurfaceContainerHigh(): Color = surfaceContainerHigh.value

    fun getOnSurfaceVariant(): Color = onSurfaceVariant.value

    fun getTertiaryContainer(): Color = tertiaryContainer.value

    fun getOnTertiaryContainer(): Color = onTertiaryContainer.value

    /**
     * onSurface is read here, and its setter comes earlier in the class, so member order does not
     * match role order; copyFrom and copy list roles in constructor order instead.
     */
    fun getOnSurface(): Color = onSurface.value

    /**
     * Each default is evaluated when copy is called, so omitted roles take the values current at
     * that moment. Example: copy(primary = Color.Red) gives an instance with a red primary and the
     * other 37 colors and the light flag unchanged. The result has its own states, so a later
     * copyFrom on either instance does not change the other.
     */
    fun copy(
        primary: Color = getPrimary(),
        onPrimary: Color = getOnPrimary(),
        primaryContainer: Color = getPrimaryContainer(),
        onPrimaryContainer: Color = getOnPrimaryContainer(),
        inversePrimary: Color = getInversePrimary(),
        secondary: Color = getSecondary(),
        onSecondary: Color = getOnSecondary(),
        secondaryContainer: Color = getSecondaryContainer(),
        onSecondaryContainer: Color = getOnSecondaryContainer(),
        tertiary: Color = getTertiary(),
        onTertiary: Color = getOnTertiary(),
        tertiaryContainer: Color = getTertiaryContainer(),
        onTertiaryContainer: Color = getOnTertiaryContainer(),
        background: Color = getBackground(),
        onBackground: Color = getOnBackground(),
        surface: Color = getSurface(),
        onSurface: Color = getOnSurface(),
        surfaceVariant: Color = getSurfaceVariant(),
        onSurfaceVariant: Color = getOnSurfaceVariant(),
        surfaceTint: Color = getSurfaceTint(),
        inverseSurface: Color = getInverseSurface(),
        inverseOnSurface: Color = getInverseOnSurface(),
        error: Color = getError(),
        onError: Color = getOnError(),
        errorContainer: Color = getErrorContainer(),
        onErrorContainer: Color = getOnErrorContainer(),
        outline: Color = getOutline(),
        outlineVariant: Color = getOutlineVariant(),
        scrim: Color = getScrim(),
        surfaceBright: Color = getSurfaceBright(),
        surfaceDim: Color = getSurfaceDim(),
        surfaceContainer: Color = getSurfaceContainer(),
        surfaceContainerLow: Color = getSurfaceContainerLow(),
        surfaceContainerLowest: Color = getSurfaceContainerLowest(),
        surfaceContainerHigh: Color = getSurfaceContainerHigh(),
        surfaceContainerHighest: Color = getSurfaceContainerHighest(),
        primaryFixed: Color = getPrimaryFixed(),
        secondaryFixed: Color = getSecondaryFixed(),
        isLight: Boolean = isLight()
    ): ThemeColors {
        // Arguments are passed by position, so they must stay in constructor order; since 38 of
        // them are Color, swapping two of them would still compile and would silently exchange
        // those roles.
        return ThemeColors(
            primary, onPrimary, primaryContainer, onPrimaryContainer, inversePrimary,
            secondary, onSecondary, secondaryContainer, onSecondaryContainer,
            tertiary, onTertiary, tertiaryContainer, onTertiaryContainer,
            background, onBackground, surface, onSurface,
            surfaceVariant, onSurfaceVariant, surfaceTint,
            inverseSurface, inverseOnSurface,
            error, onError, errorContainer, onErrorContainer,
            outline, outlineVariant, scrim,
            surfaceBright, surfaceDim, surfaceContainer,
            surfaceContainerLow, surfaceContainerLowest, surfaceContainerHigh, surfaceContainerHighest,
            primaryFixed, secondaryFixed, isLight
        )
    }
}
