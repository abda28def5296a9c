/*
 * Hosts a Compose login screen inside a Fragment and connects it to the authentication view model
 * and the host's AuthentCallback. The login, the login-change flag and the account type come from
 * arguments built by the companion factories and are read in onViewCreated. They decide which
 * footer is drawn, how back presses are handled, whether suggestions load and which view model
 * call a submit uses. LoginDataSource is the screen's repository. It calls the view model, reports
 * success to the listener and turns failures into UiText. Only footerMessage is Compose state; the
 * other fields are plain vars that the screen reads whenever it composes.
 */
package com.welvelia.android.gen8.core.app.account

import account.AccountGateway
import app.account.AccountState
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.auth.theme.AppTheme
import auth.result.AuthError
import authent.AuthentCallback
import app.account.ui.Gen8AuthentUiTheme
import app.account.ui.Gen8AuthentUiLoginTheme
import app.account.ui.Gen8ThemeForLogin
import gen8.compose.custom.Gen8Button
import com.dalrera.android.services.common.api.data.DataResult
import dialog2.ConfirmDialog
import lines.LineSelector.ErrorMessageMapper
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import authent.ui.login.LoginSuggestion
import authent.ui.login.LoginValidity
import app.base.ResourceIds
import app.theme3.Spacing
import auth.ui.UiText
import authent.ui.login.LoginRepository
import authent.ui.login.UserLoginScreen
import app.core.ActivityUtils
import app.core.AnalyticsEvents

class LoginFragment: Fragment() {
    
    /**
     * Scoped to this fragment and built by the view model's own factory; LoginDataSource reaches
     * it through its fragment reference.
     */
    private val viewModel by viewModels<AuthenticationViewModel> { AuthenticationViewModel.factory }

    private var login: String = ""
    /**
     * Becomes true only when the arguments carry the change-mode flag, which newLoginWithType
     * always sets. It switches the footer, back handling, suggestions and the submit path.
     */
    private var loginChangeMode: Boolean = false
    private var loginAccountType: String? = null

    private var listener: AuthentCallback? = null

    /**
     * Held as mutable state so that setting it from the back callback recomposes LoginFooter.
     */
    private val footerMessage = mutableStateOf<String?>(null)
    /**
     * Counts back presses that have shown the warning so far; reset each time the view is created.
     */
    private var attemptCount = 0

    /**
     * Keeps a reference to this fragment, so its suspend methods rely on the fragment being
     * attached when they call getString or use the view model.
     */
    private val loginDataSource = LoginDataSource(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement AuthentCallback, or this cast throws.
        listener = context as AuthentCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                Gen8ThemeForLogin {
                    Gen8UserLoginScreen()
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach every listener call below uses ?. and does nothing.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments(arguments)
        // Resetting here means a recreated view warns again on its first back press.
        attemptCount = 0

        // The callback's enabled state is fixed from loginChangeMode at registration, so outside
        // change mode back presses pass to other handlers. It is removed with the view lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(loginChangeMode) {
            override fun handleOnBackPressed() {
                if (loginChangeMode) {
                    // The first back press only shows a warning, the next one leaves the login change
                    if (attemptCount < 1) {
                        // Trace: the first press moves the count from 0 to 1 and shows the
                        // warning; the next press finds 1 and resets the login state, which
                        // requires the host activity to be a LoginActivity.
                        attemptCount++
                        setFooterMessage(getString(ResourceIds.loginChangeBackWarning))
                    } else {
                        (requireActivity() as LoginActivity).resetLoginState()
                    }
                }
            }
        })
    }

    /**
     * A null bundle gives an empty login and leaves the flag and account type at their current
     * values, which are false and null on a fresh instance.
     */
    private fun readArguments(data: Bundle?) {
        login = ""
        login = data?.let {
            // A missing key or a stored null both yield "", so newLogin(null, ...) ends up with an
            // empty login.
            val value = it.getString(ARGS_LOGIN_KEY, "")
            loginChangeMode = it.getBoolean(ARGS_LOGIN_CHANGE_MODE_KEY, false)
            loginAccountType = it.getString(ARGS_LOGIN_ACCOUNT_TYPE_KEY)
            value
        } ?: ""
    }

    @Composable
    private fun LoginHeader() {
        // The logo is drawn only when the theme supplies a drawable id; a null id leaves the
        // header empty.
        AppTheme.drawables.logoResId?.let {
            Image(
                painter = painterResource(it),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = AppTheme.dimens.logoTopPadding)
                    .size(70.dp)
            )
        }
    }

    @Composable
    private fun LoginFooter() {
        // Change mode shows an exit button and an optional message; otherwise a clickable terms
        // link that goes through the listener.
        if (loginChangeMode) {
            Gen8Button(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppTheme.dimens.horizontalPadding)
                    .padding(horizontal = AppTheme.spacing.buttonHorizontal)
                    .defaultMinSize(AppTheme.sizes.minWidth, AppTheme.sizes.minHeight),
                text = stringResource(ResourceIds.loginChangeExitLabel),
                onClick = { (requireActivity() as LoginActivity).resetLoginState() }
            )

            // The message is shown only when it is non-null and non-empty.
            if (footerMessage.value?.takeIf { it.isNotEmpty() } != null) {
                Text(
                    text = footerMessage.value.toString(),
                    modifier = Modifier.padding(
                        horizontal = AppTheme.dimens.horizontalPadding,
                        vertical = AppTheme.spacing.messageVertical
                    ),
                    color = AppTheme.colors.text,
                    style = AppTheme.typography.body
                )
            }
        } else {
            Text(
                text = stringResource(ResourceIds.loginFooterLinkLabel),
                style = AppTheme.typography.style,
                color = AppTheme.colors.secondary,
                modifier = Modifier
                    .padding(vertical = Spacing.smallSpacing)
                    .clickable { listener?.onShowTerms() }
            )
        }
    }

    companion object {

        private var logger: Logger = LoggerFactory.getLogger(LoginFragment::class.java)

        /**
         * These keys are private, so the companion factories are the only way to build valid
         * arguments.
         */
        private const val ARGS_LOGIN_KEY = "lf_kbs_l"
        private const val ARGS_LOGIN_CHANGE_MODE_KEY = "lf_kbb_lc"
        private const val ARGS_LOGIN_ACCOUNT_TYPE_KEY = "lf_kbp_dap"

        /**
         * Create a new instance of [LoginFragment] in login change mode for the given [loginAccountType]
         */
        fun newLoginWithType(login: String?, loginAccountType: String): LoginFragment {
            return LoginFragment().apply {
                arguments = Bundle().apply {
                    putString(ARGS_LOGIN_ACCOUNT_TYPE_KEY, loginAccountType)
                    putString(ARGS_LOGIN_KEY, login)
                    putBoolean(ARGS_LOGIN_CHANGE_MODE_KEY, true)
                }
            }
        }

        /**
         * The change-mode flag is never put, so readArguments reads it as false.
         */
        fun newLogin(login: String?, loginAccountType: String?): LoginFragment {
            return LoginFragment().apply {
                arguments = Bundle().apply {
                    putString(ARGS_LOGIN_KEY, login)
                    putString(ARGS_LOGIN_ACCOUNT_TYPE_KEY, loginAccountType)
                }
            }
        }
    }

    /**
     * Passed to the screen as its back handler; it returns true only in change mode.
     */
    private fun onBackPressedFromCompose() = loginChangeMode

    private fun setFooterMessage(message: String) {
        footerMessage.value = message
    }
    
    @Composable
    private fun Gen8UserLoginScreen() {
        Surface(modifier = Modifier.fillMaxSize()) {
            Gen8AuthentUiLoginTheme {
                Gen8AuthentUiTheme {
                    // The login field can be edited only outside change mode, where the login is
                    // fixed.
                    UserLoginScreen(
                        loginFormat = login,
                        isLoginModificationEnabled = !loginChangeMode,
                        userLoginListener = loginDataSource,
                        onBackPressed = { onBackPressedFromCompose() },
                        onHelpClicked = { listener?.onOpenHelpSite() },
                        onForgetPasswordClicked = { listener?.onForgotPassword(it) },
                        onFirstConnexionClicked = { listener?.onShowNoHelp() },
                        modifier = Modifier.fillMaxSize(),
                        headerContent = { LoginHeader() },
                        contentHeaderContent = { LoginFooter() }
                    )
                }
            }
        }
    }

    /**
     * Adapts an account to a LoginSuggestion; both extra and login carry the account's login.
     */
    class LoginAccountState(loginAccountType: AccountGateway.TypedAccount): LoginSuggestion {

        override val extra = loginAccountType.login
        override val login = loginAccountType.login

    }

    /**
     * Only CheckLineError produces a message. For the two AccountState kinds it also opens a
     * dialog pointing to a different link and app name; other inner errors return the message with
     * no dialog. Any other error returns null, and the caller then falls back to the error code
     * resource.
     */
    private fun handleLoginError(error: AuthError): String? {
        if(error is AuthError.CheckLineError) {
            val message = ErrorMessageMapper.getErrorMessage(requireContext(), error)

            when (error.error.error) {
                is AccountState.AccountStateKind -> {
                    showErrorDialog(message, getString(ResourceIds.variantELink), getString(ResourceIds.variantEAppName))
                }
                is AccountState.AccountStateGroup -> {
                    showErrorDialog(message, getString(ResourceIds.variantCLink), getString(ResourceIds.variantCAppName))
                }
            }

            return message
        }

        return null
    }

    /**
     * The title argument is the link opened when OK is pressed; the dialog's visible title is the
     * fixed error title resource.
     */
    private fun showErrorDialog(errorMessage: String, title: String, appName: String) {
        val errorDialog =
            ConfirmDialog.createWithOkAndCancel(requireContext(),
                getString(ResourceIds.errorDialogTitle),
                errorMessage,
                getString(ResourceIds.errorDialogOpenApp, appName),
                getString(android.R.string.cancel)
            )

        // Not cancelable, so the dialog closes only through its buttons; only OK has a handler
        // here.
        errorDialog.setCancelable(false)
        errorDialog.setListener(object : ConfirmDialog.ConfirmDialogListener {
            override fun onOkClicked() {
                ActivityUtils.openUrlOrPdf(requireActivity(), title)
            }
        })

        errorDialog.show()
    }

    class LoginDataSource(private val fragment: LoginFragment): LoginRepository {
        override suspend fun loadSuggestions(query: String): List<LoginSuggestion> {
            // No suggestions in login change mode
            val accountType = (if (fragment.loginChangeMode) {
                null
            } else {
                fragment.loginAccountType
            }) ?: return emptyList()

            // A null result from the view model counts as no suggestions.
            return fragment.viewModel.filterAccounts(accountType, query) ?: emptyList()
        }

        override suspend fun login(accountName: String, password: String, validity: LoginValidity): DataResult<Unit> {
            // Tracked before either path, so failed attempts are counted too.
            AnalyticsEvents.trackEvent(fragment.getString(ResourceIds.loginSubmitEvent))

            if (fragment.loginChangeMode) {
                // A missing account type is passed as an empty string.
                val result = fragment.viewModel.checkCredentials(accountName, password, fragment.loginAccountType.orEmpty())
                if (result is DataResult.Success) {
                    fragment.listener?.onLoginSucceeded()
                }
                // Change-mode results go back to the screen unchanged, without handleLoginError's
                // mapping or dialog.
                @Suppress("UNCHECKED_CAST")
                return result as DataResult<Unit>
            }

            // Outside change mode a submit creates an account from the entered credentials.
            val login = fragment.viewModel.createAccount(accountName, password)

            return when (login) {
                is DataResult.Success<*> -> {
                    fragment.listener?.onLoginSucceeded()

                    DataResult.Success(Unit)
                }

                is DataResult.Failure<*> -> {
                    // A mapped message becomes literal text; a null result falls back to the
                    // resource named by the error's errorCode.
                    val message = fragment.handleLoginError(login.error as AuthError)
                    if (message != null) {
                        DataResult.Failure(LoginRepository.LoginError(UiText.StringValue(message)))
                    } else {
                        DataResult.Failure(LoginRepository.LoginError(UiText.ResourceText(login.error.errorCode)))
                    }
                }
            }
        }

        override suspend fun submitSuggestion(suggestion: LoginSuggestion): DataResult<Unit> {
            AnalyticsEvents.trackEvent(fragment.getString(ResourceIds.suggestionSubmitEvent))

            // Submits the suggestion's login together with the current account type, which may be
            // null here.
            val login = fragment.viewModel.login(suggestion.login, fragment.loginAccountType)

            return when (login) {
                is DataResult.Success<*> -> {
                    fragment.listener?.onLoginSucceeded()

                    DataResult.Success(Unit)
                }

                is DataResult.Failure<*> -> {
                    val message = fragment.handleLoginError(login.error as AuthError)
                    if (message != null) {
                        DataResult.Failure(LoginRepository.LoginError(UiText.StringValue(message)))
                    } else {
                        DataResult.Failure(LoginRepository.LoginError(UiText.ResourceText(login.error.errorCode)))
                    }
                }
            }
        }
    }

}
