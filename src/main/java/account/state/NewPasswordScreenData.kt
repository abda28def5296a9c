/*
 * Holds the new-password screen state: the entered values, the password rules shown, whether
 * confirming is enabled and an optional web-service error.
 */
package account.state

import app.password.view.PasswordRuleUiModel
import auth.ui.UiState
import auth.ui.UiText

data class NewPasswordScreenData(
    val state: UiState = UiState.IdleState,

    val newPasswordValue: String = "",
    val confirmationValue: String = "",

    val rules: List<PasswordRuleUiModel> = emptyList(),

    val confirmButtonEnabled: Boolean = false,

    // null = pas d'erreur
    val wsErrorMessage: UiText? = null
)
