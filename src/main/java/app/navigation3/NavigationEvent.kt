/*
 * Navigation events of the login flow; only the return to login carries an optional code and a
 * message.
 */
package app.navigation3

import auth.ui.UiText

sealed interface NavigationEvent {
    data object NavigateToSuccess : NavigationEvent
    data object NavigateToInputPassword : NavigationEvent
    data class NavigateBackToGetLogin(val code: String?, val errorMessage: UiText) : NavigationEvent
    data object NavigateToOtp : NavigationEvent
}
