/*
 * Renders the login text field as a dropdown field with suggestions, styled from the Authent
 * composition locals. It resolves the optional label, placeholder and icon description strings
 * from LocalAuthentUiDisplay, sets custom text-selection colors around the field, and passes state
 * and callbacks on to drawDropdownField. Text changes, suggestion picks and trailing-icon taps all
 * go back to the caller through the lambdas, and the composable keeps no state of its own.
 */
package login.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import app.auth.theme.AppTheme
import authent.ui.login.LoginSuggestion
import theme.LocalAuthentUiColors
import theme.LocalAuthentUiDimensions
import theme.LocalAuthentUiDisplay

@Suppress("FunctionNaming", "FunctionParameterNaming", "FunctionParameterNaming")
@Composable
fun LoginInputField(
    @Suppress("FunctionParameterNaming") login: String,
    @Suppress("FunctionParameterNaming") validButton: Boolean,
    @Suppress("FunctionParameterNaming") showClear: Boolean,
    @Suppress("FunctionParameterNaming") onValueChanged: (String) -> Unit,
    @Suppress("FunctionParameterNaming") onTrailingIconClicked: () -> Unit,
    @Suppress("FunctionParameterNaming")
    suggestions: List<LoginSuggestion>,
    @Suppress("FunctionParameterNaming")
    onSuggestionClicked: (LoginSuggestion) -> Unit,
    @Suppress("FunctionParameterNaming")
    modifier: Modifier = Modifier,
    @Suppress("FunctionParameterNaming")
    isFocused: Boolean = true,
    @Suppress("FunctionParameterNaming")
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    @Suppress("FunctionParameterNaming")
    imeAction: ImeAction = ImeAction.Default
) {
    // Selection handles take the theme's primary color and the selection highlight takes its
    // secondary color, both read from LocalAuthentUiColors on each composition.
    val selectionColors =
        LocalAuthentUiColors.current.let { colors ->
            TextSelectionColors(
                handleColor = colors.getPrimaryColor(),
                backgroundColor = colors.getSecondaryColor()
            )
        }
    // Providing these colors here lets text fields composed inside this block, such as the one
    // drawn below, pick them up in place of the default selection colors.
    CompositionLocalProvider(LocalTextSelectionColors provides selectionColors) {
        // Each of these string resources is optional, and a null id gives a null string rather
        // than a resource lookup.
        val loginLabel = LocalAuthentUiDisplay.current.loginLabelStringRes?.let { stringResource(it) }
        val loginPlaceholder = LocalAuthentUiDisplay.current.loginPlaceHolderStringRes?.let { stringResource(it) }
        val closeCd = LocalAuthentUiDisplay.current.helpIconContentDescription?.let { stringResource(it) }

        // This is null when there is no label text, so no label composable is passed on.
        val loginLabelComposable: (@Composable () -> Unit)? =
            loginLabel?.let { labelText ->
                { Text(text = labelText, style = AppTheme.typography.fieldLabel) }
            }
        // The dropdown is enabled only when showClear is true and validButton is false; for
        // example, showClear=true with validButton=true gives false.
        val dropdownEnabled = showClear && !validButton

        // The keyboard is set up for email entry and uses the IME action the caller supplies.
        drawDropdownField(
            value = login,
            onValueChanged = onValueChanged,
            suggestions = suggestions,
            onSuggestionClicked = onSuggestionClicked,
            suggestionText = { it.login },
            labelComposable = loginLabelComposable,
            placeholderResId = loginPlaceholder,
            isFocused = isFocused,
            isEnabled = dropdownEnabled,
            modifier = modifier,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = imeAction),
            keyboardActions = keyboardActions,
            leadingIcon = {},
            trailingIcon = {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The separator and its end padding appear only when the button is valid,
                    // placed ahead of the help icon.
                    if (validButton) {
                        TrailingSeparator(modifier = Modifier.padding(end = LocalAuthentUiDimensions.current.trailingIconStartPadding))
                    }
                    IconButton(onClick = onTrailingIconClicked) {
                        // Color.Unspecified leaves the icon's own colors untinted, and
                        // contentDescription is null when no description resource is set.
                        Icon(
                            painter = painterResource(LocalAuthentUiDisplay.current.loginHelpIconRes),
                            contentDescription = closeCd,
                            tint = Color.Unspecified
                        )
                    }
                }
            }
        )
    }
}
