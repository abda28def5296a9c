/*
 * Draws a single-line outlined password input whose masking a trailing icon button switches on and
 * off, plus two preset versions for entering and confirming a new password. passwordTextField
 * keeps the visibility flag in its own remembered state, while the caller owns the text and gets
 * every edit through onValueChange. newPasswordTextField uses the Next keyboard action, and
 * confirmationTextField calls onValidate when the keyboard's Done action fires.
 */
package app.password.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import app.auth.theme.AppTheme
import androidx.compose.material3.OutlinedTextField
import app.auth.defaults.DisplayDefaults
import app.base.ResourceIds

@Composable
fun passwordTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String?,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    leadingIcon: Int? = DisplayDefaults.passwordFieldLeadingIconResId,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    imeAction: ImeAction = ImeAction.Default,
    isError: Boolean = false
) {
    // Starts false, so text is masked at first; remember keeps the flag across recompositions, but
    // it is local to this call and resets if the field leaves composition.
    var passwordVisible by remember { mutableStateOf(false) }

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = label?.let {
            {
                // A null label passes a null slot, so no label is drawn; otherwise it is held to
                // one line and cut with an ellipsis.
                Text(
                    text = it,
                    style = AppTheme.typography.textStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        },
        placeholder = placeholder?.let { { Text(it) } },
        isError = isError,
        singleLine = true,
        visualTransformation =
            if (passwordVisible) {
                // Plain text is shown only while the toggle is on.
                VisualTransformation.None
            } else {
                // Masks every character while the flag is false.
                PasswordVisualTransformation()
            },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            imeAction = imeAction
        ),
        keyboardActions = keyboardActions,
        leadingIcon = leadingIcon?.let {
            {
                // Tint Unspecified draws the image in its own colors, and the null description
                // marks it as decorative for accessibility.
                Icon(
                    painter = painterResource(it),
                    contentDescription = null,
                    tint = Color.Unspecified
                )
            }
        },
        // Button that switches between masked and plain password text
        trailingIcon = {
            val iconRes =
                if (passwordVisible) {
                    // The icon shows the action a tap will take, so the hide icon appears while
                    // the text is visible.
                    AppTheme.colors.hidePasswordIcon
                } else {
                    AppTheme.colors.showPasswordIcon
                }

            val description =
                stringResource(
                    if (passwordVisible) {
                        // The description matches the icon and names what a tap will do, so screen
                        // readers announce the same action.
                        ResourceIds.hidePassword
                    } else {
                        ResourceIds.showPassword
                    }
                )

            IconButton(onClick = { passwordVisible = !passwordVisible }) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = description
                )
            }
        }
    )
}

@Composable
fun newPasswordTextField(
    modifier: Modifier = Modifier,
    value: String,
    onNewPasswordChange: (String) -> Unit
) {
    // No keyboardActions are passed, so the Next key keeps its default behavior of moving focus
    // onward.
    passwordTextField(
        value = value,
        onValueChange = onNewPasswordChange,
        label = stringResource(ResourceIds.newPassword),
        modifier = modifier,
        leadingIcon = AppTheme.colors.newPasswordIcon,
        imeAction = ImeAction.Next
    )
}

@Composable
fun confirmationTextField(
    modifier: Modifier = Modifier,
    value: String,
    onConfirmationChange: (String) -> Unit,
    onValidate: () -> Unit
) {
    // Pressing Done on the keyboard calls onValidate through keyboardActions.
    passwordTextField(
        value = value,
        onValueChange = onConfirmationChange,
        label = stringResource(ResourceIds.confirmPassword),
        modifier = modifier,
        leadingIcon = AppTheme.colors.confirmationIcon,
        keyboardActions = KeyboardActions(
            onDone = {
                onValidate()
            }
        ),
        imeAction = ImeAction.Done
    )
}
