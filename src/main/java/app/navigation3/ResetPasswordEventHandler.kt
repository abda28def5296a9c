/*
 * Collects navigation events and turns each into a call on the navigation controller: forward to
 * the OTP, new password or success route, or back to the login step. For the back case, the error
 * code (if any) and the resolved message are written into the previous entry's saved state before
 * popping, so the login step can read them.
 */
package app.navigation3

import android.content.Context
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector
import app.authentication.action.AuthenticationAction

class ResetPasswordEventHandler(
    private val controller: NavHostController,
    private val context: Context
) : FlowCollector<NavigationEvent> {
    override suspend fun emit(value: NavigationEvent) {
        when (value) {
            NavigationEvent.NavigateToOtp -> {
                controller.navigateToResetPassword()
            }
            NavigationEvent.NavigateToSuccess -> {
                controller.navigate(AuthenticationAction.ResetPasswordSucceed.name) {
                    // Pops up to and including the graph itself, which empties the back stack
                    // under the success route.
                    popUpTo(controller.graph.id) { inclusive = true }
                }
            }
            NavigationEvent.NavigateToInputPassword -> {
                controller.navigate(AuthenticationAction.NewPassword.name) {
                    popUpTo(AuthenticationAction.OtpResetPassword.name) { inclusive = true }
                }
            }
            is NavigationEvent.NavigateBackToGetLogin -> {
                val code = value.code
                if (code != null) {
                    // A null code writes nothing, so any code already stored on that entry is
                    // kept.
                    controller.previousBackStackEntry?.savedStateHandle?.set("errorCode", code)
                }

                controller.previousBackStackEntry?.savedStateHandle?.set(
                    "errorMessage",
                    value.errorMessage.asString(context)
                )
                controller.popBackStack()
            }
        }
    }
}
