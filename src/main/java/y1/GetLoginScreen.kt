/*
 * Renders a scrollable login form that collects an identifier and passes each submission to the
 * caller through callbacks. It does no navigation or checking of its own. The field text and the
 * last submitted value live in saveable state, and comparing the two decides whether the info
 * message and the error-specific button label show. The button and the keyboard's Done run the
 * same submit lambda, which either hands the text to onVinciError or strips spaces and calls
 * onContinueClick. The keyboard is hidden on submit and again when the screen leaves composition.
 */
package y1

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.auth.theme.AppTheme
import auth.ui.safeOuterPaddingValuesForScreen
import app.compose.textfield.PrimaryButton
import com.welvelia.android.gen8.sfr.R.string

@Composable
fun GetLoginScreen(
    initialLogin: String,
    infoMessage: String?,
    errorCode: String?,
    brandName: String,
    onContinueClick: (String) -> Unit,
    onVinciError: (String) -> Unit,
    onHelpClicked: () -> Unit,
    onForgotLinkClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp)
) {
    // The controller may be null, so every use of it goes through a safe call.
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on the controller, so the effect is disposed, hiding the keyboard, when the screen
    // leaves composition or the controller instance changes.
    DisposableEffect(keyboard) { KeyboardHideEffect(keyboard) }

    // initialLogin seeds the field only on first composition. Later changes to the parameter do
    // not reset it, and restored state wins after recreation.
    var login by rememberSaveable { mutableStateOf(initialLogin) }
    // This stays null until a login is submitted, so the info message and error handling never apply
    // before the first submission. It is saveable, so it survives recreation.
    var submittedLogin by rememberSaveable { mutableStateOf<String?>(null) }

    // Read through delegation, so it is a State whose value is applied before the theme's screen
    // padding. The two insets add up.
    val layout by safeOuterPaddingValuesForScreen(contentPadding)

    // verticalScroll comes before both paddings, so the padding sits inside the scrolled content
    // rather than staying fixed around the viewport.
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(layout)
            .padding(horizontal = AppTheme.spacing.screenHorizontal, vertical = AppTheme.spacing.screenVertical)
    ) {
        val keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Done
        )

        // The keyboard's Done submits as the button does.
        val submit: () -> Unit = {
            keyboard?.hide()
            // Same login submitted again after an error code: hand it to the error flow
            if (errorCode != null && login == submittedLogin) {
                onVinciError(login)
            } else {
                // Only plain spaces are removed, not tabs or other whitespace. For "a b" it stores
                // and sends "ab", while the field still shows "a b".
                val check = login.replace(" ", "")
                // Recorded before the callback. If an errorCode then arrives for this value, the
                // next submit of the same text goes to onVinciError.
                submittedLogin = check
                onContinueClick(check)
            }
        }
        // Blank text on Done only hides the keyboard, matching the disabled button below. Neither
        // path submits an empty or whitespace-only login.
        val keyboardActions = KeyboardActions(
            onDone = {
                if (login.isNotBlank()) submit() else keyboard?.hide()
            }
        )

        // Each edit replaces login whole, which also changes the comparison with submittedLogin
        // used below.
        AppTextField(
            value = login,
            modifier = Modifier
                .fillMaxWidth(),
            onValueChange = { login = it },
            placeholder = {
                Text(stringResource(string.loginScreen_login_placeholder))
            },
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            leftContent = {
                Image(
                    painter = painterResource(id = AppTheme.image.defaultLogo),
                    contentDescription = null
                )
            },
            rightContent = {
                IconButton(
                    onClick = onHelpClicked,
                    content = {
                        Icon(Icons.Outlined.Info, contentDescription = null)
                    }
                )
            }
        )

        // brandName fills the format argument of the welcome string.
        val message = stringResource(string.loginScreen_welcomeMessage, brandName)
        Text(
            text = message,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.padding(top = AppTheme.spacing.itemSpacing)
        )

        // The message shows only after a submit and while the field is unchanged. Editing the text
        // hides it with the default exit animation.
        AnimatedVisibility(
            visible = infoMessage != null && login == submittedLogin
        ) {

            // The null check is needed again because AnimatedVisibility keeps composing its
            // content during the exit animation, when infoMessage may already be null.
            infoMessage?.let {
                Text(
                    text = it,
                    style = AppTheme.typography.bodyM,
                    color = AppTheme.palette.textOnBrand,
                    modifier = Modifier.padding(top = AppTheme.spacing.itemSpacing)
                )
            }

        }

        // The error-specific text applies only while the field still holds exactly the last value
        // submitted. Any edit brings back the default label.
        val buttonText = if (errorCode != null && login == submittedLogin) {
            // Only the two listed codes change the label, each inserting a different business-line
            // string into the same format. Any other code falls back to the default label.
            when (errorCode) {
                "COMPTE_VINCI_NON_FINALISE_RED" -> {
                    stringResource(
                        string.loginScreen_continueButton_vinciCase,
                        stringResource(
                            string.loginScreen_vinciBusinessLine_first
                        )
                    )
                }

                "COMPTE_VINCI_NON_FINALISE_SFR" -> {
                    stringResource(
                        string.loginScreen_continueButton_vinciCase,
                        stringResource(
                            string.loginScreen_vinciBusinessLine_second
                        )
                    )
                }

                else -> {
                    stringResource(string.loginScreen_continueButton)
                }
            }
        } else {
            stringResource(string.loginScreen_continueButton)
        }

        // Disabled for blank text, so submit never runs from here with an empty field.
        PrimaryButton(
            text = buttonText,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppTheme.spacing.itemSpacing),
            onClick = submit,
            enabled = login.isNotBlank()
        )

        // Centred even though the column aligns to the start. It only triggers onForgotLinkClick
        // and does not read the field.
        TextButton(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            onClick = onForgotLinkClick,
            content = {
                Text(stringResource(string.loginScreen_forgotLogin))
            },
            shape = AppTheme.button.shape
        )
    }
}
