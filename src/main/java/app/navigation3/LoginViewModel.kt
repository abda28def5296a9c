/*
 * Keeps the login of a sign-in flow and turns calls into navigation events, which the screen
 * collects from eventFlow. Each navigate method and setLogin launches a coroutine on
 * viewModelScope that sends one event into a buffered channel. The reset-password parameter is
 * built lazily from the login and kept in step by setLogin.
 */
package app.navigation3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.resetpassword.ResetPasswordOtpParameter
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import otp.OtpEvent

class LoginViewModel(login: String?): ViewModel() {

    /**
     * Buffered, so sends do not suspend until the buffer fills; receiveAsFlow hands each event to
     * one collector only.
     */
    private val events = Channel<NavigationEvent>(Channel.BUFFERED)
    val eventFlow = events.receiveAsFlow()

    var login: String? = login
        private set

    private var inputPasswordViewModel: ResetPasswordOtpParameter? = null

    fun getInputPasswordViewModel(): ResetPasswordOtpParameter {
        // Created on first use with the current login
        val viewModel = inputPasswordViewModel ?: ResetPasswordOtpParameter(login.orEmpty())
        inputPasswordViewModel = viewModel
        return viewModel
    }

    fun navigateToSuccess() {
        viewModelScope.launch {
            events.send(NavigationEvent.NavigateToSuccess)
        }
    }

    fun navigateBackToGetLogin(message: OtpEvent.Failed) {
        viewModelScope.launch {
            events.send(NavigationEvent.NavigateBackToGetLogin(message.code, message.message))
        }
    }

    fun navigateToInputPassword() {
        viewModelScope.launch {
            events.send(NavigationEvent.NavigateToInputPassword)
        }
    }

    fun setLogin(login: String) {
        this.login = login
        // Reaches the parameter only once it exists; otherwise it picks up this login when first
        // built.
        inputPasswordViewModel?.login = login
        viewModelScope.launch {
            events.send(NavigationEvent.NavigateToOtp)
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(LoginViewModel::class.java)
    }
}
