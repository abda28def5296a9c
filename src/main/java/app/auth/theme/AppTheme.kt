/*
 * Builds small holder objects from the authentication theme's composition locals (colors, text
 * field styles, dimensions, typography, shapes) and from MaterialTheme.colorScheme. Every getter
 * is @Composable and @ReadOnlyComposable, so it can be read only during composition. Each read
 * makes a fresh holder from the nearest provided values, and nothing is cached between reads. Many
 * members are aliases: dimens, dimensions and dimens() give equal data, as do the seven Icons
 * getters, so changing one builder changes every name that uses it.
 */
package app.auth.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Reads the values of the enclosing [AuthentUiTheme] (colors, dimensions, typography, shapes and
 * icons) under the names the sign-in screens use.
 */
object AppTheme {

    /**
     * Theme colors plus icon resource ids taken from the text field styles; newPasswordIcon and
     * confirmationIcon are nullable, the two password visibility ids are not.
     */
    class Colors(
        val error: Color,
        val text: Color,
        val textColor: Color,
        val secondary: Color,
        val iconTint: Color,
        val cardContainer: Color,
        val showPasswordIcon: Int,
        val hidePasswordIcon: Int,
        val newPasswordIcon: Int?,
        val confirmationIcon: Int?
    )

    /**
     * Several fields share one source: topPadding, bottomPadding, logoTopPadding, verticalPadding
     * and distanceLarge all equal verticalPadding, and distanceExtraSmall equals
     * screenVerticalPadding, so changing that dimension moves all of them; simple10 stays 10.dp
     * whatever the theme.
     */
    class Dimens(private val dimensions: AuthentUiDimensions) {
        val simple10: Dp = 10.dp
        val topPadding: Dp = dimensions.verticalPadding
        val bottomPadding: Dp = dimensions.verticalPadding
        val logoTopPadding: Dp = dimensions.verticalPadding
        val horizontalPadding: Dp = dimensions.horizontalPadding
        val verticalPadding: Dp = dimensions.verticalPadding
        val screenHorizontalPadding: Dp = dimensions.screenHorizontalPadding
        val screenVerticalPadding: Dp = dimensions.screenVerticalPadding
        val cardElevation: Dp = dimensions.cardElevation
        val distanceExtraSmall: Dp = dimensions.screenVerticalPadding
        val distanceLarge: Dp = dimensions.verticalPadding
        /**
         * Returns the same value as the horizontalPadding property.
         */
        fun horizontalMargin(): Dp = dimensions.horizontalPadding
    }

    /**
     * Names over four dimensions: small, messageVertical and screenVertical are
     * screenVerticalPadding; medium, horizontal and buttonHorizontal are horizontalPadding; large
     * and vertical are verticalPadding.
     */
    class Spacing(dimensions: AuthentUiDimensions) {
        val small: Dp = dimensions.screenVerticalPadding
        val medium: Dp = dimensions.horizontalPadding
        val large: Dp = dimensions.verticalPadding
        val horizontal: Dp = dimensions.horizontalPadding
        val vertical: Dp = dimensions.verticalPadding
        val buttonHorizontal: Dp = dimensions.horizontalPadding
        val itemSpacing: Dp = dimensions.paddingBetweenTitleAndDescription
        val messageVertical: Dp = dimensions.screenVerticalPadding
        val screenHorizontal: Dp = dimensions.screenHorizontalPadding
        val screenVertical: Dp = dimensions.screenVerticalPadding
    }

    /**
     * body, bodyM and bodyStyle are all bodyMedium, and fieldLabel and textStyle are both
     * titleSmall; the heading style is private and read only through headingStyle().
     */
    class Typography(typography: AuthentUiTypography) {
        val body: TextStyle = typography.bodyMedium
        val bodyM: TextStyle = typography.bodyMedium
        val bodyStyle: TextStyle = typography.bodyMedium
        val caption: TextStyle = typography.bodySmall
        val errorMessage: TextStyle = typography.error
        val fieldLabel: TextStyle = typography.titleSmall
        val textStyle: TextStyle = typography.titleSmall
        val style: TextStyle = typography.hyperlink
        private val heading: TextStyle = typography.titleMedium
        /**
         * Function form of the bodyStyle property; Kotlin lets the two share the name.
         */
        fun bodyStyle(): TextStyle = bodyStyle
        fun headingStyle(): TextStyle = heading
    }

    class Sizes(dimensions: AuthentUiDimensions) {
        val minWidth: Dp = dimensions.buttonMinWidth
        val minHeight: Dp = dimensions.buttonMinHeight
        val elevation: Dp = dimensions.buttonElevation
        val padding: PaddingValues = dimensions.buttonContentPadding
    }

    class Styles(val shape: Shape, val border: BorderStroke)

    class ShapeSet(val cardShape: Shape, val shape: Shape)

    /**
     * Filled only by icons0, where logoResId is always null and titleRes and errorMessageId carry
     * the same fullScreenErrorTitle value.
     */
    class Icons(
        val iconRes: Int?,
        val successIcon: Int,
        val defaultLogo: Int,
        val passwordIconResId: Int?,
        val logoResId: Int?,
        val titleRes: Int?,
        val errorMessageId: Int?
    )

    /**
     * The JvmName annotations fix the Java getter names to getValidColor and getOnSurfaceColor.
     */
    class TintColors(
        @get:JvmName("getValidColor") val validColor: Color,
        @get:JvmName("getOnSurfaceColor") val onSurfaceColor: Color
    )

    class IconColors(val validIcon: Int, val invalidIcon: Int)

    class Palette(val textOnBrand: Color)

    /**
     * Only error comes from the theme's own colors; text and textColor are both onSurface, and the
     * four icon ids come from the text field styles.
     */
    val colors: Colors
        @Composable @ReadOnlyComposable get() {
            val colors = LocalAuthentUiColors.current
            val display = LocalAuthentUiTextFieldStyles.current
            val scheme = MaterialTheme.colorScheme
            return Colors(
                error = colors.getErrorColor(),
                text = scheme.onSurface,
                textColor = scheme.onSurface,
                secondary = scheme.secondary,
                iconTint = scheme.primary,
                cardContainer = scheme.surfaceVariant,
                showPasswordIcon = display.showPasswordFieldTrailingIconResId,
                hidePasswordIcon = display.hidePasswordFieldTrailingIconResId,
                newPasswordIcon = display.newPasswordFieldLeadingIconResId,
                confirmationIcon = display.confirmPasswordFieldLeadingIconResId
            )
        }

    val palette: Palette
        /**
         * textOnBrand is the scheme's primary color.
         */
        @Composable @ReadOnlyComposable get() = Palette(MaterialTheme.colorScheme.primary)

    val tintColors: TintColors
        /**
         * validColor is the theme's success color.
         */
        @Composable @ReadOnlyComposable get() = TintColors(LocalAuthentUiColors.current.getSuccessColor(), MaterialTheme.colorScheme.onSurface)

    val iconColors: IconColors
        /**
         * validIcon and invalidIcon are the checked and unchecked rule icons of the text field
         * styles.
         */
        @Composable @ReadOnlyComposable get() = LocalAuthentUiTextFieldStyles.current.let {
            IconColors(it.checkedRuleIcon, it.uncheckedRuleIcon)
        }

    val dimens: Dimens
        /**
         * Builds a new Dimens from the current dimensions on every read; dimens() and dimensions
         * return this same result.
         */
        @Composable @ReadOnlyComposable get() = Dimens(LocalAuthentUiDimensions.current)

    @Composable
    @ReadOnlyComposable
    fun dimens(): Dimens = dimens

    val dimensions: Dimens
        @Composable @ReadOnlyComposable get() = dimens

    val spacing: Spacing
        /**
         * Rebuilt on each read like dimens; spacing() returns the same.
         */
        @Composable @ReadOnlyComposable get() = Spacing(LocalAuthentUiDimensions.current)

    @Composable
    @ReadOnlyComposable
    fun spacing(): Spacing = spacing

    val sizes: Sizes
        @Composable @ReadOnlyComposable get() = Sizes(LocalAuthentUiDimensions.current)

    val typography: Typography
        /**
         * Rebuilt on each read; typography() returns the same.
         */
        @Composable @ReadOnlyComposable get() = Typography(LocalAuthentUiTypography.current)

    @Composable
    @ReadOnlyComposable
    fun typography(): Typography = typography

    val shapes: ShapeSet
        /**
         * shape is the button shape; button below returns this same set.
         */
        @Composable @ReadOnlyComposable get() = LocalAuthentUiShapes.current.let {
            ShapeSet(cardShape = it.cardShape, shape = it.buttonShape)
        }

    val button: ShapeSet
        @Composable @ReadOnlyComposable get() = shapes

    val styles: Styles
        /**
         * When the shapes give no button border, a 1.dp stroke in the scheme's primary color is
         * used.
         */
        @Composable @ReadOnlyComposable get() = LocalAuthentUiShapes.current.let {
            Styles(
                shape = it.buttonShape,
                border = it.buttonBorder ?: BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
            )
        }

    /**
     * Single builder behind icons, images, image, resources, drawables, errors and strings, which
     * all return equal values.
     */
    private val icons0: Icons
        @Composable @ReadOnlyComposable get() = LocalAuthentUiTextFieldStyles.current.let {
            Icons(
                iconRes = it.hyperLinkDrawableResId,
                successIcon = it.successCheckedIcon,
                defaultLogo = it.loginFieldLeadingIconResId,
                passwordIconResId = it.passwordFieldLeadingIconResId,
                logoResId = null,
                titleRes = it.fullScreenErrorTitle,
                errorMessageId = it.fullScreenErrorTitle
            )
        }

    val icons: Icons
        @Composable @ReadOnlyComposable get() = icons0

    val images: Icons
        @Composable @ReadOnlyComposable get() = icons0

    val image: Icons
        @Composable @ReadOnlyComposable get() = icons0

    val resources: Icons
        @Composable @ReadOnlyComposable get() = icons0

    val drawables: Icons
        @Composable @ReadOnlyComposable get() = icons0

    val errors: Icons
        @Composable @ReadOnlyComposable get() = icons0

    val strings: Icons
        @Composable @ReadOnlyComposable get() = icons0
}
