/*
 * Drives the login screen by keeping the typed login and password as Compose state and everything
 * else in one UserLoginScreenData flow that the screen observes. Input callbacks recompute whether
 * connecting is allowed and clear errors. Suggestion loading, validity checks, suggestion
 * submission and login run as coroutines on Dispatchers.IO that call LoginRepository or the
 * session's UserService and write results back with update. A newer suggestion load or validity
 * check cancels the older one, and a login change also cancels a pending validity check.
 */
package authent.ui.login

import account.service.UserService
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.authentication.DalreraAuthentication
import auth.ui.UiText
import com.dalrera.android.services.common.api.data.DataResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.base.ResourceIds

/**
 * ViewModel for user login screen
 */
class UserLoginViewModel(
    private val userLoginListener: LoginRepository,
    initialLogin: String?
) : ViewModel() {

    companion object {

        private val LOG = org.slf4j.LoggerFactory.getLogger(UserLoginViewModel::class.java)

        /**
         * Builds each view model with the given repository and initial login, since the
         * constructor has no defaults.
         */
        fun createFactory(
            userLoginListener: LoginRepository,
            initialLogin: String?
        ): ViewModelProvider.Factory {
            return ViewModelFactory(userLoginListener, initialLogin)
        }

        private class ViewModelFactory(
            private val userLoginListener: LoginRepository,
            private val initialLogin: String?
        ) : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // modelClass is not consulted: every request gets a new UserLoginViewModel, cast
                // unchecked to T.
                return UserLoginViewModel(userLoginListener, initialLogin) as T
            }
        }

    }

    /**
     * Lazy, so DalreraAuthentication is reached only on the first validity check.
     */
    private val loginValidator: UserService by lazy {
        createValidator()
    }

    /**
     * suggestionsJob tracks the latest suggestion load and loginJob the latest validity check, so
     * a newer call can cancel the older one.
     */
    private var suggestionsJob: Job? = null
    private var loginJob: Job? = null

    /**
     * UI State flow data for login screen
     */
    private val uiState = MutableStateFlow(
        UserLoginScreenData(
            isConnectButtonEnabled = false,
            isHelpDisplayed = false,
            errorMessage = null,
            isLoginValid = LoginValidity.UNKNOWN,
            suggestions = listOf(),
        )
    )

    /**
     * UI State flow data for login screen
     */
    val uiStateFlow: MutableStateFlow<UserLoginScreenData> = uiState

    /**
     * Current edited login text
     */
    var loginText: String by mutableStateOf(initialLogin.orEmpty())
        private set

    /**
     * Current edited password text
     */
    var passwordText: String by mutableStateOf("")
        private set

    /**
     * Runs after the fields above are initialised, so loginText already holds the initial login,
     * or an empty string when it was null.
     */
    init {
        // Load suggestions
        fetchSuggestions(loginText)
    }

    /**
     * Create the validator instance
     */
    private fun createValidator(): UserService {
        val authent = DalreraAuthentication.getInstance()
        return authent.getSession()
    }

    /**
     * Fetches login suggestions from the listener
     */
    private fun fetchSuggestions(login: String) {

        // Cancelling first means a load for older input that is still suspended stops before it
        // can overwrite suggestions for newer input.
        suggestionsJob?.cancel()
        suggestionsJob = viewModelScope.launch(Dispatchers.IO) {
            val suggestions = userLoginListener.loadSuggestions(login)
            uiState.update { currentState ->
                currentState.copy(suggestions = suggestions)
            }
        }
    }


    /**
     * Internal login submission
     */
    private fun submitLogin(login: String, password: String, validity: LoginValidity) {
        // The button stays disabled from here on; only a failure turns it back on, so after a
        // successful login it stays off.
        uiState.update { currentState ->
            currentState.copy(isConnectButtonEnabled = false)
        }

        viewModelScope.launch(Dispatchers.IO) {
            val result = userLoginListener.login(login, password, validity)
            if (result is DataResult.Failure) {
                uiState.update { previousState ->
                    previousState.copy(
                        isConnectButtonEnabled = true,
                        errorMessage = (result.error as LoginRepository.LoginError).uiMessage
                    )
                }
            }
        }
    }

    /**
     * Callback on login change
     *
     * refreshSuggestions: whether suggestions should be reloaded for the new input
     */
    fun onLoginChanged(input: String, refreshSuggestions: Boolean) {
        loginText = input


        // A validity check that is still running was started for the old text; cancelling it and
        // resetting to UNKNOWN keeps a stale verdict off the screen.
        loginJob?.cancel()
        // Connect is enabled only when both fields hold non-whitespace text; for example, login
        // "a" with password "  " gives false.
        uiState.update { currentState ->
            currentState.copy(
                isConnectButtonEnabled = !loginText.isBlank() && passwordText.isNotBlank(),
                errorMessage = null,
                isLoginValid = LoginValidity.UNKNOWN
            )
        }

        if (refreshSuggestions) {
            fetchSuggestions(input)
        }
    }


    /**
     * Callback on password text change
     */
    fun onPasswordChanged(input: String) {
        passwordText = input

        // Unlike a login change, this leaves validity, suggestions and any running validity check
        // untouched.
        uiState.update { currentState ->
            currentState.copy(
                isConnectButtonEnabled = !loginText.isBlank() && passwordText.isNotBlank(),
                errorMessage = null,
            )
        }
    }

    /**
     * Method given to submit selected element
     */
    fun onSuggestionSelected(suggestion: LoginSuggestion) {
        // Passing false skips reloading suggestions; the next update overrides the button state
        // that onLoginChanged just computed, keeping it disabled during submission.
        onLoginChanged(suggestion.login, false)

        uiState.update { currentState ->
            currentState.copy(isConnectButtonEnabled = false)
        }

        viewModelScope.launch(Dispatchers.IO) {
            val result = userLoginListener.submitSuggestion(suggestion)
            // On failure the button comes back with the repository's message; on success it stays
            // disabled.
            if (result is DataResult.Failure) {
                uiState.update { previousState ->
                    previousState.copy(
                        isConnectButtonEnabled = true,
                        errorMessage = (result.error as LoginRepository.LoginError).uiMessage
                    )
                }
            }
        }
    }


    /**
     * Login validity checker for login
     */
    fun checkLoginValidity(login: String) {
        // A blank login starts no check and cancels nothing, so the previous validity stays.
        if (login.isNotBlank()) {
            loginJob?.cancel()

            loginJob = viewModelScope.launch(Dispatchers.IO) {

                val result = loginValidator.getSettings(login)

                // Only a Success whose result is true gives VALID; a Success with false, and any
                // other result, give INVALID.
                val isLoginValid = if (result is DataResult.Success<*>) {
                    if (result.result as Boolean) {
                        LoginValidity.VALID
                    } else {
                        LoginValidity.INVALID
                    }
                } else {
                    LoginValidity.INVALID
                }


                // isActive is false once this job has been cancelled, for example by
                // onLoginChanged, and then the previous validity is kept instead of the late
                // answer.
                uiState.update { previousState ->
                    previousState.copy(
                        isLoginValid = if (isActive) isLoginValid else previousState.isLoginValid,
                    )
                }

            }
        }
    }

    /**
     * Validates and submits the login credentials
     */
    fun onSubmit(login: String, password: String) {
        // Removes spaces in login input
        val loginSanitized = login.replace(" ", "")
        // The login loses every space, inner ones included, while the password is sent exactly as
        // typed. For example, " ab c " becomes "abc", and " p w " stays " p w ".
        val passwordSanitized = password

        // The login is checked first, so login " " with password "" reports only errorEmptyLogin;
        // neither error path submits.
        if (loginSanitized.isBlank()) {
            uiState.update {
                it.copy(errorMessage = UiText.ResourceText(ResourceIds.errorEmptyLogin))
            }
        } else if (passwordSanitized.isBlank()) {
            uiState.update {
                it.copy(errorMessage = UiText.ResourceText(ResourceIds.errorEmptyPassword))
            }
        } else {
            // Writing the sanitized values back makes the fields show what is sent, so the login
            // field now shows "abc".
            loginText = loginSanitized
            passwordText = passwordSanitized
            // The current validity is passed as it stands, so it may still be UNKNOWN if no check
            // has finished.
            submitLogin(loginSanitized, passwordSanitized, uiStateFlow.value.isLoginValid)
        }
    }

}
