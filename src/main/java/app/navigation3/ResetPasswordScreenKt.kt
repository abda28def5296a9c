/*
 * Hosts the reset-password flow as a nested NavHost with four steps: login entry, OTP, new
 * password and success. One LoginViewModel, created here, is shared by every step. The steps
 * report progress through calls on that view model, and route changes happen in
 * ResetPasswordEventHandler, which collects the view model's eventFlow. The host scaffold's title
 * and navigation action are set on entry and adjusted per step. Errors sent back to the login step
 * travel through that entry's saved state.
 */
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
import app.authentication.DalreraAuthentication
import y1.GetLoginScreen
import account.state.NewPasswordScreen
import navigation.OtpNavGraph.addOtpGraph
import redirect.AccountRedirectIntents
import app.config2.ReportListener
import app.authentication.action.AuthenticationAction
import navigation.ScaffoldCallback
import app.base.ResourceIds
import navigation.ScaffoldAction
import resetpassword.showScreen
import auth.ui.EventViewEffect

/**
 * startAtGetLogin and login choose the first step. onLoginError decides what happens when the
 * login step reports a login error; by default it opens a brand-specific activity for the two
 * listed codes.
 */
@Composable
fun ResetPasswordScreen(
    login: String?,
    brand: String,
    scaffoldCallback: ScaffoldCallback,
    onHelpClicked: () -> Unit,
    onForgotLinkClick: () -> Unit,
    onPasswordReset: (String, String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    onLoginError: (Context, String?, String, (String) -> Unit) -> Unit =
        { context, errorCode, inputLogin, defaultAction ->
            if (errorCode == "COMPTE_VINCI_NON_FINALISE_RED") {
                // A matching code opens the activity for that brand with the typed login; any
                // other code, including null, falls back to defaultAction.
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
    onBack: () -> ReportListener = { DalreraAuthentication.getInstance().authenticationCallback.primaryProvider },
    titlePrefix: String = ""
) {
    val context = LocalContext.current

    // The initializer runs only when no instance exists for this ViewModelStoreOwner, so later
    // recompositions with a different login keep the first instance.
    val viewModel: LoginViewModel = viewModel { LoginViewModel(login) }

    // Keyed on Unit, so it runs once when entering composition, not on each recomposition.
    LaunchedEffect(Unit) {
        scaffoldCallback.setTitle(ResourceIds.resetPasswordTitle)
        scaffoldCallback.setNavigationAction(ScaffoldAction.BACK)
    }

    // Pipeline de navegación
    LaunchedEffect(Unit) {
        // collect suspends for as long as the effect is active and stops when it is cancelled.
        viewModel.eventFlow.collect(ResetPasswordEventHandler(navController, context))
    }

    // Example: startAtGetLogin = false with login = "x" starts at OTP; with login null or "", it
    // still starts at GetLogin.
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
 * Pops any existing OTP entry before pushing the new one, so repeated calls keep a single OTP
 * entry on the stack.
 */
fun NavController.navigateToResetPassword() {
    navigate(AuthenticationAction.OtpResetPassword.name) {
        popUpTo(AuthenticationAction.OtpResetPassword.name) {
            inclusive = true
        }
    }
}

/**
 * Declares the four destinations; all of them share the viewModel, context and scaffoldCallback
 * passed from ResetPasswordScreen.
 */
private fun NavGraphBuilder.buildResetPasswordGraph(
    scaffoldCallback: ScaffoldCallback,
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
        EventViewEffect(
            onBack,
            "${titlePrefix}${context.getString(ResourceIds.loginScreenName)}",
        )

        // Removes the saved error keys when this destination leaves composition, so a shown error
        // is not read again on a later visit unless it is set anew.
        DisposableEffect(Unit) { ErrorClearingDisposable(backStackEntry) }

        // infoMessage and errorCode read the keys that ResetPasswordEventHandler writes before
        // popping back here. onVinciError reads the code again at click time and passes
        // viewModel.setLogin as the fallback action.
        GetLoginScreen(
            initialLogin = login ?: "",
            infoMessage = backStackEntry.savedStateHandle.get<String>("errorMessage"),
            errorCode = backStackEntry.savedStateHandle.get<String>("errorCode"),
            brandName = brand,
            onContinueClick = { viewModel.setLogin(it) },
            onVinciError = { inputLogin ->
                onLoginError(context, backStackEntry.savedStateHandle.get<String>("errorCode"), inputLogin) { viewModel.setLogin(it) }
            },
            onHelpClicked = onHelpClicked,
            onForgotLinkClick = onForgotLinkClick,
            contentPadding = contentPadding
        )
    }

    // Paso OTP
    addOtpGraph(
        otpParameter = { viewModel.getInputPasswordViewModel() },
        scaffoldCallback = scaffoldCallback,
        onContinue = { viewModel.navigateToInputPassword()},
        onError = { viewModel.navigateBackToGetLogin(it) },
        navController = navController,
        route = AuthenticationAction.OtpResetPassword.name,
        getEventRepository = onBack,
        outerPaddingValues = contentPadding
    )

    composable(route = AuthenticationAction.NewPassword.name) {
        EventViewEffect(
            onBack,
            "${titlePrefix}${context.getString(ResourceIds.newPasswordScreenName)}"
        )

        // Sets the shared scaffold title again whenever this destination enters composition.
        LaunchedEffect(Unit){
            scaffoldCallback.setTitle(ResourceIds.resetPasswordTitle)
        }

        // onPasswordReset runs before navigateToSuccess, so the caller gets the login and new
        // password before the success step is requested.
        NewPasswordScreen(
            login = viewModel.login ?: "",
            onValidate = { login, password ->
                onPasswordReset(login, password)
                viewModel.navigateToSuccess()
            },
            getEventRepository = { onBack() },
            values = contentPadding
        )
    }

    composable(route = AuthenticationAction.ResetPasswordSucceed.name) {
        EventViewEffect(
            onBack,
            "${titlePrefix}${context.getString(ResourceIds.successScreenName)}"
        )
        // Switches the scaffold action from BACK to CLOSE, matching the emptied back stack below
        // the success route.
        LaunchedEffect(Unit){
            scaffoldCallback.setNavigationAction(ScaffoldAction.CLOSE)
            scaffoldCallback.setTitle(ResourceIds.resetPasswordTitle)
        }
        // onClose is passed straight through, so closing the flow is left to the caller.
        showScreen(
            brand = brand,
            values = contentPadding,
            onClick = onClose
        )
    }
}
