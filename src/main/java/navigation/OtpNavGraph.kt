/*
 * Registers a two-screen OTP flow on a navigation graph: a code-entry destination at the caller's
 * route and a media-selection destination nested under it. Both destinations share one lazily
 * built RuleView. Control goes from entry to selection through navigateToSelectMedia. It comes
 * back through onMediaSelected, which binds the chosen media and replaces the entry destination
 * rather than stacking a second one.
 */
package navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import auth.ui.EventViewEffect
import otp.OtpEvent
import ui.otp.code.ReportListener
import account2.OtpMedia
import app.contracts.RuleView
import otpui.ChooseOtpMediaScreen
import app.base.ResourceIds
import ui.otp.code.EnterOtpCodeScreen

object OtpNavGraph {

    /**
     * Must be called inside a NavHost builder. Two different ReportListener types are in play
     * here, so the repository one is written with its full app.config2 name.
     */
    fun NavGraphBuilder.addOtpGraph(
        otpParameter: () -> RuleView,
        scaffoldCallback: ScaffoldCallback,
        onContinue: (ReportListener) -> Unit,
        onError: (OtpEvent.Failed) -> Unit,
        navController: NavHostController,
        route: String,
        getEventRepository: () -> app.config2.ReportListener,
        outerPaddingValues: PaddingValues = PaddingValues(0.dp),
        inputOtpCallback: ((String, String) -> Unit)? = null,
        viewKpiPrefix: String = ""
    ) {
        // A new lazy is made on each call of addOtpGraph, and otpParameter runs only on the first
        // read. Later reads from either screen or from onMediaSelected get that same instance.
        val otpParameterLazy = lazy {
            otpParameter()
        }

        addInputOtpRoute(
            route = route,
            parameter = { otpParameterLazy.value },
            outerPaddingValues = outerPaddingValues,
            navigateToChooseOtpMedia = {
                navigateToSelectMedia(navController, route)
            },
            onContinue = onContinue,
            onError = onError,
            scaffoldCallback = scaffoldCallback,
            getEventRepository = getEventRepository,
            inputOtpCallback = inputOtpCallback,
            viewKpiPrefix = viewKpiPrefix
        )
        // Example: route "login_otp" gives "login_otp/otp/select_media", the same string
        // navigateToSelectMedia builds, so the two must stay in step.
        addChooseOtpMediaRoute(
            route = "$route/${OtpRoute.SelectOtpMedia.route}",
            outerPaddingValues = outerPaddingValues,
            parameter = { otpParameterLazy.value },
            onOTPMediaChosen = { media ->
                onMediaSelected(navController, route, otpParameterLazy, media)
            },
            getEventRepository = getEventRepository,
            viewKpiPrefix = viewKpiPrefix
        )

    }


    fun NavGraphBuilder.addInputOtpRoute(
        route: String,
        outerPaddingValues: PaddingValues,
        parameter: () -> RuleView,
        navigateToChooseOtpMedia: () -> Unit,
        onContinue: (ReportListener) -> Unit,
        onError: (OtpEvent.Failed) -> Unit,
        scaffoldCallback: ScaffoldCallback,
        getEventRepository: () -> app.config2.ReportListener,
        inputOtpCallback: ((String, String) -> Unit)?,
        viewKpiPrefix: String
    ) {
        composable(route = route) {
            val context = LocalContext.current
            // With the default empty prefix the key is just the resource string; a prefix such as
            // "signup_" is placed in front of that name.
            val screenKey = "${viewKpiPrefix}${context.getString(ResourceIds.inputOtpViewName)}"
            EventViewEffect(getEventRepository, screenKey)

            // Keyed on Unit, so back action and title are set once when the destination enters
            // composition, not on every recomposition.
            LaunchedEffect(Unit) {
                scaffoldCallback.setNavigationAction(ScaffoldAction.BACK)
                scaffoldCallback.setTitle(ResourceIds.otpTitle)
            }

            EnterOtpCodeScreen(
                otpParameter = parameter(),
                values = outerPaddingValues,
                navigateToChooseOtpMedia = navigateToChooseOtpMedia,
                onContinue = onContinue,
                onError = onError
            )
        }
    }

    fun NavGraphBuilder.addChooseOtpMediaRoute(
        route: String,
        outerPaddingValues: PaddingValues,
        parameter: () -> RuleView,
        onOTPMediaChosen: (OtpMedia) -> Unit,
        getEventRepository: () -> app.config2.ReportListener,
        viewKpiPrefix: String
    ) {
        composable(route = route) {
            val context = LocalContext.current
            val screenKey = "${viewKpiPrefix}${context.getString(ResourceIds.chooseOtpMediaViewName)}"
            EventViewEffect(getEventRepository, screenKey)

            ChooseOtpMediaScreen(
                otpParameter = parameter(),
                onOTPMediaChosen = onOTPMediaChosen,
                paddingValues = outerPaddingValues,
                getEventRepository = getEventRepository
            )
        }
    }

    private fun navigateToSelectMedia(
        navController: NavHostController,
        route: String
    ) {
        // Pushes the selection screen on top of the entry screen, so going back returns to it.
        navController.navigate("$route/${OtpRoute.SelectOtpMedia.route}")
    }

    private fun onMediaSelected(
        navController: NavHostController,
        route: String,
        otpParameterLazy: Lazy<RuleView>,
        it: OtpMedia
    ) {
        // Binding happens before navigating, so the new entry destination composes with the chosen
        // media already on the shared RuleView.
        otpParameterLazy.value.bind(it)

        // With inclusive popUpTo, both the selection screen and the old entry destination are
        // removed, and then a fresh entry destination is pushed, leaving one entry screen on the
        // stack.
        navController.navigate(route) {
            popUpTo(route) {
                inclusive = true
            }
        }
    }
}
