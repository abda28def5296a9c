/*
 * Builds a Compose login screen. UserLoginScreen gets a UserLoginViewModel from a factory built
 * with the repository and login format, and collects its UI state. It reports a screen event and
 * lays out a scrolling column with a header slot, the form and a trailing slot.
 * UserLoginScreenContent holds no state of its own: it draws the fields, links, error text and
 * connect button from the values it is given, and hands user actions back up through lambdas.
 * UserLoginScreen wires those lambdas to view model methods or to the caller's callbacks, while
 * DefaultLogoHeader and defaultConfig supply the default header and event listener.
 */
package authent.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.password.view.passwordTextField
import app.auth.theme.AppTheme
import auth.ui.EventViewEffect
import auth.ui.onBackPressed
import auth.ui.safeOuterPaddingValuesForScreen
import app.compose.textfield.AuthentUiLink
import app.compose.textfield.PrimaryButton
import m1.R
import theme.LocalAuthentUiDimensions
import theme.LocalAuthentUiDisplay
import app.config2.ReportListener
import login.view.LoginInputField
import app.authentication.DalreraAuthentication

@Composable
internal fun ColumnScope.DefaultLogoHeader() {
    // A null resource id from the display configuration means no image and no top padding are
    // drawn at all.
    val imgLogoId = LocalAuthentUiDisplay.current.headerLogoRes
    if (imgLogoId != null) {
        // With a null contentDescription, accessibility services treat the logo as decorative and
        // skip it.
        Image(
            painter = painterResource(id = imgLogoId),
            contentDescription = null,
            modifier = Modifier
                .align(alignment = Alignment.CenterHorizontally)
                .padding(top = AppTheme.dimens.logoTopPadding),
        )
    }
}

@Composable
public fun UserLoginScreen(
    loginFormat: String?,
    isLoginModificationEnabled: Boolean,
    userLoginListener: LoginRepository,
    onBackPressed: () -> Unit,
    onHelpClicked: () -> Unit,
    onForgetPasswordClicked: (login: String) -> Unit,
    onFirstConnexionClicked: (login: String) -> Unit,
    modifier: Modifier = Modifier,
    customEventViewEffect: () -> ReportListener = { defaultConfig() },
    headerContent: @Composable ColumnScope.() -> Unit = { DefaultLogoHeader() },
    contentHeaderContent: @Composable ColumnScope.() -> Unit = {},
    contentPadding: PaddingValues = PaddingValues(all = 0.dp),
    isSecondaryConnect: Boolean = true,
    loginScreenName: Int = R.string.authent_view_login,
    restrictedLoginScreenName: Int = R.string.authent_view_login_restricted,
) {

    // The factory is used only when no view model of this type exists yet in the current
    // ViewModelStoreOwner, so a later change to userLoginListener or loginFormat does not reach an
    // already created view model.
    val viewModel =
        viewModel<UserLoginViewModel>(
            factory = UserLoginViewModel.createFactory(userLoginListener, loginFormat),
        )
    // Each emission of uiStateFlow recomposes the screen with the new state, while the login and
    // password text are read straight from the view model instead.
    val uiState by viewModel.uiStateFlow.collectAsState()

    val focusManager = LocalFocusManager.current
    // The same padding is applied and then consumed as window insets, so inset-aware children
    // inside the column do not pad a second time.
    val safePadding by
        safeOuterPaddingValuesForScreen(contentPadding)

    // The reported key depends on whether the login can be edited: with the defaults, true gives
    // R.string.authent_view_login and false gives R.string.authent_view_login_restricted.
    EventViewEffect(
        getEventRepository = customEventViewEffect,
        keyResId =
            if (isLoginModificationEnabled) {
                loginScreenName
            } else {
                restrictedLoginScreenName
            }
    )

    // Padding comes after verticalScroll, so it is part of the scrolled content and moves with it
    // rather than staying fixed at the edges.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(safePadding)
                .consumeWindowInsets(safePadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {

    // The header runs in this column's scope, which lets it use align as DefaultLogoHeader does.
    headerContent.invoke(this)

    // Forced focus clearing in onHelp also takes focus off the login field, which fires its
    // onFocusChanged handler and so calls checkLoginValidity before onHelpClicked. The
    // forget-password and first-connection lambdas ignore their argument and read
    // viewModel.loginText.
    UserLoginScreenContent(
        state = uiState,
        loginText = viewModel.loginText,
        passwordText = viewModel.passwordText,
        isLoginModificationEnabled = isLoginModificationEnabled,
        isSecondaryConnect = isSecondaryConnect,
        onLoginChanged = { input -> viewModel.onLoginChanged(input, true) },
        onPasswordChanged = viewModel::onPasswordChanged,
        onConnect = viewModel::onSubmit,
        onUsernameFocusLost = viewModel::checkLoginValidity,
        onHelp = {
            focusManager.clearFocus(force = true)
            onHelpClicked()
        },
        onForgetPassword = {
            onForgetPasswordClicked(viewModel.loginText)
        },
        onFirstConnexion = {
            onFirstConnexionClicked(viewModel.loginText)
        },
        onBackPressed = onBackPressed,
        onChipClicked = viewModel::onSuggestionSelected,
    )

    // This is drawn below the form, not above it. By default it draws nothing.
    contentHeaderContent.invoke(this)
}
}

/**
 * Receives all text and state from its caller and keeps nothing, so every change to the form must
 * travel through the callbacks and come back as new arguments.
 */
@Composable
private fun UserLoginScreenContent(
    state: UserLoginScreenData,
    loginText: String,
    passwordText: String,
    isLoginModificationEnabled: Boolean,
    onLoginChanged: (input: String) -> Unit,
    onPasswordChanged: (passwd: String) -> Unit,
    onConnect: (login: String, password: String) -> Unit,
    onUsernameFocusLost: (login: String) -> Unit,
    onHelp: () -> Unit,
    onForgetPassword: (login: String) -> Unit,
    onFirstConnexion: (login: String) -> Unit,
    onBackPressed: () -> Unit,
    onChipClicked: (selectedChip: LoginSuggestion) -> Unit,
    modifier: Modifier = Modifier,
    isSecondaryConnect: Boolean = true,
) {

    // Only VALID turns the login field's valid marker on; any other LoginValidity value leaves it
    // off.
    val hasValidUsername = state.isLoginValid == LoginValidity.VALID
    val hasError = state.errorMessage != null
    Column(
        modifier =
            modifier
                .semantics {
                    // Groups the children for accessibility traversal order.
                    isTraversalGroup = true
                }
                .padding(horizontal = AppTheme.dimens.screenHorizontalPadding),
    ) {

        // The clear control is shown only when the login may be edited, and the trailing icon
        // opens help. The back handler returns true, which marks the back event as consumed.
        LoginInputField(
            login = loginText,
            validButton = hasValidUsername,
            showClear = isLoginModificationEnabled,
            onValueChanged = onLoginChanged,
            onTrailingIconClicked = onHelp,
            suggestions = state.suggestions,
            onSuggestionClicked = onChipClicked,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        top = LocalAuthentUiDimensions.current.loginFieldTopPadding,
                        bottom = LocalAuthentUiDimensions.current.verticalPadding,
                    )
                    .onFocusChanged { focusState ->
                        if (!focusState.isFocused) {
                            // Runs whenever the field's focus state changes to unfocused and
                            // passes the loginText captured in this composition.
                            onUsernameFocusLost(loginText)
                        }
                    }
                    .onBackPressed { onBackPressed(); true },
            imeAction = ImeAction.Next,
        )

        // When the display configuration has no label or placeholder resource, null is passed
        // through instead of a string.
        val passwordLabel = LocalAuthentUiDisplay.current.passwordLabelStringRes?.let { stringResource(it) }
        val passwordPlaceholder = LocalAuthentUiDisplay.current.passwordPlaceHolderStringRes?.let { stringResource(it) }

        // The Done key calls onConnect directly, the same call the connect button makes. The error
        // flag mirrors whether state.errorMessage is set.
        passwordTextField(
            value = passwordText,
            onValueChange = onPasswordChanged,
            label = passwordLabel,
            modifier = Modifier.fillMaxWidth().onBackPressed { onBackPressed(); true },
            placeholder = passwordPlaceholder,
            leadingIcon = AppTheme.resources.passwordIconResId,
            keyboardActions =
                KeyboardActions(
                    onDone = {
                        onConnect(loginText, passwordText)
                    },
                ),
            imeAction = ImeAction.Done,
            isError = state.errorMessage != null,
        )

        // The bottom gap depends on what comes next. With isSecondaryConnect it equals the top
        // gap, because the first-connection link follows. Otherwise it uses the general
        // verticalPadding.
        AuthentUiLink(
            text = stringResource(R.string.authent_forgotten_password),
            modifier =
                Modifier
                    .align(Alignment.End)
                    .padding(
                        top = LocalAuthentUiDimensions.current.paddingBetweenPasswordInputFieldAndForgottenPassword,
                        bottom =
                            if (isSecondaryConnect) {
                                LocalAuthentUiDimensions.current.paddingBetweenPasswordInputFieldAndForgottenPassword
                            } else {
                                LocalAuthentUiDimensions.current.verticalPadding
                            },
                    ),
            onClick = {
                onForgetPassword(loginText)
            },
        )

        // The first-connection link is shown only when isSecondaryConnect is true, which is the
        // default for both composables.
        if(isSecondaryConnect){
            AuthentUiLink(
                text = stringResource(R.string.authent_first_connection),
                modifier =
                    Modifier
                        .align(Alignment.End)
                        .padding(bottom = LocalAuthentUiDimensions.current.verticalPadding),
                onClick = {
                    onFirstConnexion(loginText)
                },
            )
        }

        // Error message, if any
        state.errorMessage?.let { message ->
            Text(
                text = message.asString(),
                modifier = Modifier.padding(vertical = LocalAuthentUiDimensions.current.verticalPadding),
                color = AppTheme.colors.error,
                style = AppTheme.typography.errorMessage,
            )
        }

        // Only state.isConnectButtonEnabled decides whether the button can be tapped, and its
        // label comes from the display configuration.
        PrimaryButton(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = LocalAuthentUiDimensions.current.connectButtonHorizontalMargin,
                        vertical = LocalAuthentUiDimensions.current.connectButtonVerticalMargin,
                    ),
            text = stringResource(LocalAuthentUiDisplay.current.connectButtonLabelRes),
            onClick = {
                onConnect(loginText, passwordText)
            },
            enabled = state.isConnectButtonEnabled,
        )
    }
}

/**
 * This runs only when the default customEventViewEffect lambda is invoked, not when the screen
 * parameters are set up. DalreraAuthentication.instance must be ready by that call.
 */
private fun defaultConfig(): ReportListener {
    // The singleton is read at call time, so the listener returned is whatever primaryProvider
    // holds when the default lambda runs.
    return DalreraAuthentication.getInstance().authenticationCallback.primaryProvider
}
