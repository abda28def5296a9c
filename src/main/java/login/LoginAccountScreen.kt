/*
 * Runs a small login flow as a Compose navigation graph inside a scaffold whose top bar is driven
 * by a shared LoginNavState. Each destination sets the title and back action through that state
 * when it is shown. The typed login is kept in saveable state so it carries between destinations.
 * A login result reaches the caller two ways: from events collected off the view model's flow, and
 * from handleLoginResult, which the top bar and the reset screen's close action call.
 */
package login

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.config2.ReportListener
import authent.ui.login.UserLoginScreen
import auth.ui.EventViewEffect
import strings.LoginResIds
import login.help.ui.LoginHelpScreen
import login.model.LoginAccountProvider
import navigation.ScaffoldAction
import login.model.LoginAccountResult
import ui.login.LoginFirstTimeScreen
import app.navigation3.ResetPasswordScreen
import services.Analytics

@Composable
fun showLoginAccountScreen(
  initialLogin: String?,
  loginAccountProvider: LoginAccountProvider,
  onLoginSuccess: (LoginAccountResult) -> Unit,
  onBackPressed: () -> Unit,
  modifier: Modifier = Modifier,
  provideAccountProvider: () -> ReportListener = { defaultReportListener() }
) {
  val navController = rememberNavController()
  val brandName = stringResource(id = loginAccountProvider.accountType)
  // The factory gets the resolved brand text, so the view model sees the display string for the
  // account type, not the resource id.
  val viewModel = viewModel<LoginViewModel>(factory = LoginViewModel.Companion.Factory(brandName))
  // Created with remember, not rememberSaveable, so unlike login it is not restored from saved
  // state.
  val loginNavState = remember { LoginNavState() }
  // Login shared between the destinations, updated by the login screen callbacks
  var login by rememberSaveable { mutableStateOf(initialLogin.orEmpty()) }
  val context = LocalContext.current

  // One lambda serves both the top bar and the reset screen's close action, so both end the flow
  // the same way.
  val handleLoginResultAction = { handleLoginResult(viewModel, navController, onLoginSuccess) }

  Scaffold(
    modifier = modifier,
    topBar = {
      LoginTopAppBar(
        loginNavState = loginNavState,
        onBackPressed = onBackPressed,
        onLoginResult = handleLoginResultAction,
      )
    },
    content = { paddingValues ->
      Surface(
        modifier = Modifier.fillMaxSize()
      ) {
        NavHost(
          navController = navController,
          startDestination = NavRoutes.LOGIN
        ) {
          composable(NavRoutes.LOGIN) {
            // Back pops only when an entry sits below this one; at the root it calls the caller's
            // back handler instead. A null username from the first-login click leaves the current
            // login unchanged.
            UserLoginScreen(
              loginFormat = login,
              isLoginModificationEnabled = true,
              userLoginListener = viewModel.dataSource,
              onBackPressed = {
                if (navController.previousBackStackEntry != null) navController.popBackStack() else onBackPressed()
              },
              onHelpClicked = { navController.navigate(NavRoutes.LOGIN_HELP) },
              onForgetPasswordClicked = { email ->
                login = email
                navController.navigate(NavRoutes.FORGET_PASSWORD)
              },
              onFirstConnexionClicked = { username ->
                username?.let { login = username }
                navController.navigate(NavRoutes.FIRST_LOGIN)
              },
              customEventViewEffect = provideAccountProvider,
              contentPadding = paddingValues,
            )
            // Keyed on Unit, so it runs each time this destination enters composition. Coming back
            // from help therefore restores the login title and back action.
            LaunchedEffect(Unit) {
              loginNavState.setTitle(LoginResIds.loginTitle)
              loginNavState.setNavCommand(ScaffoldAction.BACK)
            }
          }

          composable(NavRoutes.FORGET_PASSWORD) {
            // A reset signs in with the new credentials through the view model. Success then
            // reaches the caller through the flow collected below, not through this call.
            ResetPasswordScreen(
              login = login,
              brand = stringResource(loginAccountProvider.brandResId),
              scaffoldCallback = loginNavState,
              onHelpClicked = { navController.navigate(NavRoutes.LOGIN_HELP) },
              onForgotLinkClick = { navController.navigate(NavRoutes.LOGIN_HELP) },
              onPasswordReset = { login, password -> viewModel.login(login, password) },
              onClose = handleLoginResultAction,
              modifier = Modifier.fillMaxSize(),
              contentPadding = paddingValues,
              onBack = provideAccountProvider,
            )
          }

          composable(NavRoutes.LOGIN_HELP) {
            // Reports the help screen name to the listener that provideAccountProvider returns.
            EventViewEffect(provideAccountProvider, LoginResIds.loginHelpScreenName)
            LoginHelpScreen(
              modifier = Modifier.fillMaxSize(),
              helpTextResIdList = loginAccountProvider.helpTextResIdList,
              paddingValues = paddingValues
            )
            LaunchedEffect(Unit) {
              loginNavState.setTitle(LoginResIds.loginHelpTitle)
              loginNavState.setNavCommand(ScaffoldAction.BACK)
            }
          }

          composable(NavRoutes.FIRST_LOGIN) {
            LoginFirstTimeScreen(
              modifier = Modifier.fillMaxSize(),
              outerPadding = paddingValues,
            )
            LaunchedEffect(Unit) {
              loginNavState.setTitle(LoginResIds.firstLoginTitle)
              loginNavState.setNavCommand(ScaffoldAction.BACK)
            }
          }
        }
      }
    }
  )

  // Keyed on the view model, so collection starts once and restarts only if a different instance
  // is returned. Only LoginSucceed events exist here, and each forwards its result to the caller.
  LaunchedEffect(viewModel) {
    viewModel.flow.collect { event ->
      when (event) {
        is LoginViewModel.LoginEvent.LoginSucceed -> onLoginSuccess.invoke(event.result)
      }
    }
  }
}

/**
 * Used when the caller passes no listener; it takes the listener from the Analytics singleton.
 */
private fun defaultReportListener(): ReportListener {
  return Analytics.getInstance().reportListener
}

/**
 * If the view model already holds a result, the caller receives it. Otherwise the stack pops back
 * to the login destination and keeps it (inclusive is false). For example, a stack of login then
 * help returns to login.
 */
private fun handleLoginResult(
  viewModel: LoginViewModel,
  navController: NavHostController,
  onLoginSuccess: (LoginAccountResult) -> Unit
) {
  viewModel.loginResult?.let {
    onLoginSuccess.invoke(it)
  } ?: navController.popBackStack(NavRoutes.LOGIN, inclusive = false)
}

/**
 * NavHost matches destinations by these strings, so each must stay distinct.
 */
private object NavRoutes {
  const val LOGIN = "login"
  const val FORGET_PASSWORD = "forgetPassword"
  const val LOGIN_HELP = "loginHelp"
  const val FIRST_LOGIN = "firstLogin"
}
