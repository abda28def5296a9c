/*
 * Provides Compose controls whose look comes from AppTheme and MaterialTheme: a clickable text
 * link with an optional icon, a primary button, and a radio button with a label. AuthentUiLink
 * reads its icon, colors and typography from AppTheme. PrimaryButton takes its default border,
 * sizes, shape, elevation and padding from AppTheme and its colors from primaryButtonColors.
 * RadioButtonWithText makes its whole row select the option.
 */
package app.compose.textfield

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonColors
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.auth.theme.AppTheme

@Composable
fun AuthentUiLink(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // requiredHeight(IntrinsicSize.Min) sizes the row to its children's minimum intrinsic height,
    // so the icon's fillMaxHeight(0.80f) follows the text height instead of filling the space it
    // is offered.
    Row(
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(
            4.dp
        ),
        modifier = modifier
            .clickable(onClick = onClick)
            .requiredHeight(IntrinsicSize.Min)
    ) {
        // The icon is drawn only when the theme supplies a resource. It has a null content
        // description because the text beside it carries the meaning.
        AppTheme.icons.iconRes?.let { ID ->
            Icon(
                painter = painterResource(ID),
                contentDescription = null,
                tint = AppTheme.colors.iconTint,
                modifier = Modifier.fillMaxHeight(0.80f),
            )
        }


        Text(
            text = text, style = AppTheme.typography.style, color = AppTheme.colors.textColor
        )
    }
}

/**
 * The defaults are read from AppTheme at the call site, so a caller can override any one of them.
 * defaultMinSize sets a minimum that applies only when the caller's modifier leaves that dimension
 * unconstrained.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    border: BorderStroke = AppTheme.styles.border,
    minWidth: Dp = AppTheme.sizes.minWidth,
    minHeight: Dp = AppTheme.sizes.minHeight,
    shape: Shape = AppTheme.styles.shape,
    elevation: ButtonElevation = ButtonDefaults.buttonElevation(AppTheme.sizes.elevation),
    contentPadding: PaddingValues = AppTheme.sizes.padding,
) {
    Button(
        onClick = onClick,
        modifier = modifier.defaultMinSize(minWidth = minWidth, minHeight = minHeight),
        content = {
            Text(text = text)
        },
        enabled = enabled,
        shape = shape,
        colors = primaryButtonColors(),
        elevation = elevation,
        border = border,
        contentPadding = contentPadding
    )
}

/**
 * Radio button followed by its label; the whole row is selectable and
 * exposes the label as its content description.
 */
@Composable
fun RadioButtonWithText(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    textStyle: TextStyle = MaterialTheme.typography.bodyLarge,
    colors: RadioButtonColors = RadioButtonDefaults.colors()
) {
    // The row is selectable and then takes the caller's modifier. clearAndSetSemantics then hides
    // the radio button's and label's own semantics, so accessibility services get the label as a
    // single content description.
    Row(
        modifier = Modifier
            .selectable(
                selected = selected, enabled = enabled, onClick = onClick, role = Role.RadioButton
            )
            .then(modifier)
            .clearAndSetSemantics { contentDescription = text },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The circle also receives onClick, so a tap on the circle or on the row calls the same
        // handler.
        RadioButton(
            selected = selected, onClick = onClick, Modifier, enabled, colors = colors
        )
        // weight(1f) gives the label all the width left after the radio button.
        Text(
            text = text, modifier = Modifier.weight(1f), style = textStyle
        )
    }
}

/**
 * Starts from the outlined-button color set but replaces the container and content colors, so the
 * button is filled with primaryContainer and uses the tertiary container pair when disabled.
 */
@Composable
private fun primaryButtonColors(): ButtonColors {
    return ButtonDefaults.outlinedButtonColors(
        containerColor = MaterialTheme.colorScheme.primaryContainer,
        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        disabledContainerColor = MaterialTheme.colorScheme.tertiaryContainer,
        disabledContentColor = MaterialTheme.colorScheme.onTertiaryContainer
    )
}
