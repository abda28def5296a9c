package authent.ui.login

import auth.ui.UiText
import com.dalrera.android.services.common.api.data.DataResult

/**
 * LoginRepository is used to communicate with the output for UserLoginViewModel
 */
interface LoginRepository {
    /**
     * Failures from login and submitSuggestion must carry this as their error, because the view
     * model casts the error to this type to read the message.
     */
    data class LoginError(val uiMessage: UiText)

    /**
     * Load suggestions for edit Text
     */
    suspend fun loadSuggestions(login: String): List<LoginSuggestion>

    /**
     * Submit selected suggestion
     */
    suspend fun submitSuggestion(selection: LoginSuggestion): DataResult<Unit>

    /**
     * Login with credentials
     */
    suspend fun login(login: String, password: String, validity: LoginValidity): DataResult<Unit>
}
