package app.navigation3

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import authentication.AuthenticationManager
import y1.LoginScreen
import account.state.NewPasswordScreen
import otp.addOtpGraph
import redirect.AccountRedirectIntents
import app.config2.ReportListener
import app.authentication.action.AuthenticationAction
import scaffold.AppContainer
import app.base.ResourceIds
import scaffold.ScreenAction
import resetpassword.ResetPasswordSucceedScreen
import tracking.EventViewEffectWithKey

@Composable
fun ResetPasswordScreen(
    login: String?,
    brand: String,
    scaffoldCallback: AppContainer,
    onHelpClicked: () -> Unit,
    onForgotLinkClick: () -> Unit,
    onPasswordReset: (String, String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    onLoginError: (Context, String?, String, (String) -> Unit) -> Unit =
        { context, errorCode, inputLogin, defaultAction ->
            if (errorCode == "COMPTE_VINCI_NON_FINALISE_RED") {
                context.startActivity(AccountRedirectIntents.firstBrandIntent(inputLogin))
            } else if (errorCode == "COMPTE_VINCI_NON_FINALISE_SFR") {
                context.startActivity(AccountRedirectIntents.secondBrandIntent(inputLogin))
            } else {
                defaultAction(inputLogin)
            }
        },
    startAtGetLogin: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    navController: NavHostController = rememberNavController(),
    onBack: () -> ReportListener = { AuthenticationManager.getInstance().authenticationCallback.reportListener },
    titlePrefix: String = ""
) {
    val context = LocalContext.current

    // The factory runs only when the view model is first created, so a later change to login does
    // not reach it.
    val viewModel: LoginViewModel = viewModel { LoginViewModel(login) }

    // Runs once when this screen enters composition. The success route later switches the action
    // to CLOSE.
    LaunchedEffect(Unit) {
        scaffoldCallback.setTitle(ResourceIds.resetPasswordTitle)
        scaffoldCallback.setScreenAction(ScreenAction.BACK)
    }

    // Pipeline de navegación
    LaunchedEffect(Unit) {
        // Collection lasts as long as this composition. Every event the view model emits becomes a
        // navigation call on navController.
        viewModel.eventFlow.collect(ResetPasswordEventHandler(navController, context))
    }

    // The OTP step is the start only when the caller opts out of GetLogin and a non-empty login
    // exists. Otherwise the login has to be entered first.
    val startRoute = if (startAtGetLogin || login.isNullOrEmpty()) {
        AuthenticationAction.GetLogin.name
    } else {
        AuthenticationAction.OtpResetPassword.name
    }

    NavHost(
        navController,
        startRoute,
        modifier = modifier,
    ) {
        buildResetPasswordGraph(
            scaffoldCallback = scaffoldCallback,
            navController = navController,
            onBack = onBack,
            contentPadding = contentPadding,
            titlePrefix = titlePrefix,
            context = context,
            login,
            brand,
            viewModel,
            onLoginError,
            onHelpClicked,
            onForgotLinkClick,
            onPasswordReset,
            onClose
        )

    }
}

/**
 * Popping any existing OTP entry inclusively keeps at most one OTP entry on the stack when this is
 * called again.
 */
fun NavController.navigateToResetPassword() {
    navigate(AuthenticationAction.OtpResetPassword.name) {
        popUpTo(AuthenticationAction.OtpResetPassword.name) {
            inclusive = true
        }
    }
}

private fun NavGraphBuilder.buildResetPasswordGraph(
    scaffoldCallback: AppContainer,
    navController: NavHostController,
    onBack: () -> ReportListener,
    contentPadding: PaddingValues,
    titlePrefix: String,
    context: Context,
    login: String?,
    brand: String,
    viewModel: LoginViewModel,
    onLoginError: (Context, String?, String, (String) -> Unit) -> Unit,
    onHelpClicked: () -> Unit,
    onForgotLinkClick: () -> Unit,
    onPasswordReset: (String, String) -> Unit,
    onClose: () -> Unit
){
    composable(route = AuthenticationAction.GetLogin.name) { backStackEntry ->
        EventViewEffectWithKey(
            onBack = onBack,
            screenKey = "${titlePrefix}${context.getString(ResourceIds.loginScreenName)}",
        )

        // Clears the stored error when this entry leaves composition, so an old message is not
        // shown on a later visit.
        DisposableEffect(Unit) { ErrorClearingDisposable(backStackEntry) }

        LoginScreen(
            login = login ?: "",
            loginError = backStackEntry.savedStateHandle["errorMessage"],
            loginErrorCode = backStackEntry.savedStateHandle["errorCode"],
            brand = brand,
            onLoginChange = { viewModel.setLogin(it) },
            onNextClicked = { inputLogin ->
                onLoginError(context,backStackEntry.savedStateHandle["errorCode"],inputLogin) { viewModel.setLogin(it) }
            },
            onHelpClick = onHelpClicked,
            onForgotLinkClick = onForgotLinkClick,
            contentPadding = contentPadding
        )
    }

    // Paso OTP
    addOtpGraph(
        builder = this,
        getFormState = { viewModel.inputPasswordViewModel },
        scaffoldCallback = scaffoldCallback,
        onRetryRequested = { viewModel.navigateToInputPassword()},
        forwardAction = { viewModel.navigateBackToGetLogin(it) },
        navController = navController,
        otpRoute = AuthenticationAction.OtpResetPassword.name,
        onBack = onBack,
        contentPadding = contentPadding
    )

    composable(route = AuthenticationAction.NewPassword.name) {
        EventViewEffectWithKey(
            onBack = onBack,
            screenKey = "${titlePrefix}${context.getString(ResourceIds.newPasswordScreenName)}"
        )

        LaunchedEffect(Unit){
            scaffoldCallback.setTitle(ResourceIds.resetPasswordTitle)
        }

        NewPasswordScreen(
            login = viewModel.login ?: "",
            onNextClick = { login, password ->
                onPasswordReset(login, password)
                viewModel.navigateToSuccess()
            },
            onBackClick = onBack,
            contentPadding = contentPadding
        )
    }

    composable(route = AuthenticationAction.ResetPasswordSucceed.name) {
        EventViewEffectWithKey(
            onBack = onBack,
            screenKey = "${titlePrefix}${context.getString(ResourceIds.successScreenName)}"
        )
        LaunchedEffect(Unit){
            // Back is replaced by close because the success route clears the whole back stack.
            scaffoldCallback.setScreenAction(ScreenAction.CLOSE)
            scaffoldCallback.setTitle(ResourceIds.resetPasswordTitle)
        }
        ResetPasswordSucceedScreen(
            brand = brand,
            contentPadding = contentPadding,
            onClose = onClose
        )
    }
}
