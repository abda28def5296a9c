/*
 * Gives the survey screens and the NPS dialog their own names for theme values. A composable alias
 * reads the color scheme, and extension functions and properties on NpsColors, NpsTypography,
 * NpsDimensions, NpsShapes and NpsDisplays each return one theme field under another name. A name
 * such as title can therefore lead to two different fields, depending on whether it is called as a
 * function or read as a property. npsDialog reads the theme through NpsThemeAccessors while
 * composing and lays out a Dialog, a Surface and a centered Column.
 */
package app.nps

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/*
 * The survey's screens read the theme under the names below; each is one of the theme's own
 * values (NpsColors, NpsTypography, NpsDimensions, NpsShapes, NpsDisplays).
 */

val NpsThemeAccessors.colors: NpsColors
    /**
     * An alias for colorScheme, so it reads LocalColors.current and may be read only during
     * composition.
     */
    @Composable @ReadOnlyComposable get() = colorScheme

// Colors of the survey screen (read as functions) and of the dialog (read as properties).
fun NpsColors.textPrimary(): Color = title()
fun NpsColors.textSecondary(): Color = subtitle()
/**
 * textTertiary and fieldPlaceholder both read iconTint, so changing that one theme color changes
 * both roles.
 */
fun NpsColors.textTertiary(): Color = iconTint()
fun NpsColors.fieldText(): Color = onSurface()
fun NpsColors.fieldPlaceholder(): Color = iconTint()
fun NpsColors.fieldContainer(): Color = surface()
fun NpsColors.fieldFocusedBorder(): Color = primary()
fun NpsColors.fieldBorder(): Color = border()
fun NpsColors.scaleBackground(): Color = surface()
fun NpsColors.scaleText(): Color = onSurface()
fun NpsColors.scaleSelectedBackground(): Color = button()
fun NpsColors.scaleSelectedText(): Color = buttonText()
fun NpsColors.buttonContainer(): Color = button()
fun NpsColors.buttonContent(): Color = buttonText()
fun NpsColors.buttonDisabledContainer(): Color = border()
/**
 * Disabled content keeps the enabled buttonText color; only the container changes, from button to
 * border.
 */
fun NpsColors.buttonDisabledContent(): Color = buttonText()
val NpsColors.buttonContainer: Color get() = button()
val NpsColors.buttonContent: Color get() = buttonText()
val NpsColors.buttonDisabledContainer: Color get() = border()
val NpsColors.buttonDisabledContent: Color get() = buttonText()
val NpsColors.dialogContainer: Color get() = background()
val NpsColors.bodyContent: Color get() = onSurface()
val NpsColors.closeButtonContent: Color get() = icon()
val NpsColors.headerImageTint: Color get() = iconTint()

/**
 * title() and the title property resolve to different styles: screenTitle for the screen and
 * dialogTitle for the dialog.
 */
fun NpsTypography.title(): TextStyle = screenTitle
fun NpsTypography.question(): TextStyle = screenIntro
fun NpsTypography.label(): TextStyle = screenDescription
fun NpsTypography.placeholder(): TextStyle = screenText
fun NpsTypography.scale(): TextStyle = screenNoteButton
val NpsTypography.title: TextStyle get() = dialogTitle
val NpsTypography.message: TextStyle get() = dialogTitleSmall

fun NpsDimensions.buttonElevation(): Dp = buttonElevation
fun NpsDimensions.buttonMinWidth(): Dp = buttonMinWidth
fun NpsDimensions.buttonMinHeight(): Dp = buttonMinHeight
fun NpsDimensions.buttonHorizontalPadding(): Dp = buttonHorizontalPadding
fun NpsDimensions.buttonVerticalPadding(): Dp = buttonVerticalPadding
fun NpsDimensions.contentPadding(): Dp = screenHorizontalMargin
fun NpsDimensions.contentSpacing(): Dp = screenVerticalSpacing
/**
 * iconButtonSize() and closeButtonSize read the same dialogCloseButtonSize, so the screen's icon
 * buttons follow the dialog's close button.
 */
fun NpsDimensions.iconButtonSize(): Dp = dialogCloseButtonSize
val NpsDimensions.headerImageHeight: Dp get() = dialogForegroundImageSize
val NpsDimensions.dialogTonalElevation: Dp get() = dialogElevation
val NpsDimensions.bodyHorizontalPadding: Dp get() = dialogHorizontalMargin
val NpsDimensions.closeButtonSize: Dp get() = dialogCloseButtonSize
val NpsDimensions.buttonContentHorizontalPadding: Dp get() = buttonInnerHorizontalPadding
val NpsDimensions.buttonContentVerticalPadding: Dp get() = buttonInnerVerticalPadding

fun NpsShapes.button(): Shape = button

val NpsDisplays.headerAspectRatio: Float get() = dialogHeaderBackgroundAspectRatio
val NpsDisplays.buttonFillMaxWidth: Boolean get() = buttonFillWidth

/** The elevation of the survey's buttons. */
object ButtonElevationDefaults {
    /**
     * Must be called during composition because ButtonDefaults.buttonElevation is composable; only
     * the resting elevation is set, and the other states keep the Material defaults.
     */
    @Composable
    fun elevation(defaultElevation: Dp): ButtonElevation = ButtonDefaults.buttonElevation(defaultElevation)
}

/**
 * A ratio of 0.8 gives a 400 dp dialog a 320 dp message.
 */
object NpsUtils {
    /** The share of the dialog's width its message takes. */
    const val smallDialogWidthRatio = 0.8f
}

/**
 * The survey's two-choice dialog: logo, icon, message and [content], a positive button
 * ([onSecondaryClick]), an optional negative one and a dismiss button ([onPrimaryClick]); a back
 * press dismisses through [listener].
 */
@Composable
fun npsDialog(
    modifier: Modifier = Modifier,
    listener: NpsPromoteListener,
    logo: Painter,
    customIcon: Painter,
    message: String?,
    positiveLabel: String,
    negativeLabel: String?,
    dismissLabel: String,
    content: @Composable ColumnScope.() -> Unit,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit,
) {
    // With the Dialog's default properties, a back press or a tap outside calls onDismissRequest,
    // which reaches only listener.onDismiss and neither click callback.
    Dialog(onDismissRequest = { listener.onDismiss() }) {
        Surface(
            modifier = modifier,
            shape = NpsThemeAccessors.shapes.dialog,
            color = NpsThemeAccessors.colorScheme.dialogContainer,
        ) {
            // padding with one Dp pads all four sides by the dialog margin. spacedBy puts 12 dp
            // only between children that are actually shown, so a null message leaves no extra
            // gap.
            Column(
                Modifier.padding(NpsThemeAccessors.dimensions.dialogHorizontalMargin),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Both images are decorative, with no content description, and are drawn into
                // fixed 48 dp and 32 dp boxes whatever the painters' own sizes.
                Image(logo, contentDescription = null, modifier = Modifier.size(48.dp))
                Image(customIcon, contentDescription = null, modifier = Modifier.size(32.dp))
                message?.let { Text(it, style = NpsThemeAccessors.typography.message, color = NpsThemeAccessors.colorScheme.bodyContent) }
                // The caller's content runs in the Column's scope between the message and the
                // buttons, so it can use ColumnScope modifiers such as weight or align.
                content()
                // The filled button is the positive choice and calls onSecondaryClick; its label
                // goes through applyAllCaps before it is shown.
                Button(
                    onClick = onSecondaryClick,
                    shape = NpsThemeAccessors.shapes.button,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = NpsThemeAccessors.colorScheme.buttonContainer,
                        contentColor = NpsThemeAccessors.colorScheme.buttonContent,
                    ),
                ) { Text(positiveLabel.applyAllCaps(), style = NpsThemeAccessors.typography.button) }
                // This text button is composed only when negativeLabel is not null.
                negativeLabel?.let { TextButton(onClick = onPrimaryClick) { Text(it) } }
                TextButton(onClick = onPrimaryClick) { Text(dismissLabel) }
            }
        }
    }
}
