/*
 * Holds one immutable snapshot of the login screen, which the view model replaces through copy.
 */
package authent.ui.login

import auth.ui.UiState
import auth.ui.UiText

data class UserLoginScreenData(
    val state: UiState = UiState.IdleState,
    val isConnectButtonEnabled: Boolean,
    val isHelpDisplayed: Boolean,
    val errorMessage: UiText?,
    val isLoginValid: LoginValidity,
    val suggestions: List<LoginSuggestion>
)
