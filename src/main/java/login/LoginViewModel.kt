/*
 * Drives a login screen by calling the account gateway with the stored account type and the user's
 * credentials, and turning the reply into a DataResult. Two paths share the private fetchLogin:
 * the public login() records the outcome in loginResult, while the LoginRepository implementation
 * reports success by sending a LoginSucceed event through the channel. Screens collect those
 * events from flow. The nested Factory supplies the account type at construction.
 */
package login

import login.model.LoginAccountResult
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.auth2.IconResolver
import authent.ui.login.LoginRepository
import authent.ui.login.LoginRepository.LoginError
import com.dalrera.android.services.common.api.data.DataResult
import login.ErrorMessages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import authent.ui.login.LoginSuggestion
import authent.ui.login.LoginValidity
import org.slf4j.LoggerFactory
import services.Analytics
import auth.ui.UiText

class LoginViewModel(
    private val accountType: String
) : ViewModel() {

    sealed class LoginEvent {
        data class LoginSucceed(val result: LoginAccountResult) : LoginEvent()
    }

    /**
     * With a buffered channel, events sent before anyone collects wait in the buffer. Because
     * receiveAsFlow is used, each event is delivered to only one collector.
     */
    private val channel = Channel<LoginEvent>(Channel.BUFFERED)
    val flow = channel.receiveAsFlow()

    val dataSource: LoginRepository = LoginDataSource()

    /**
     * This is reset to null after a failed attempt, since the safe cast yields null for a Failure.
     */
    var loginResult: LoginAccountResult? = null
        private set

    fun login(login: String, password: String) {
        viewModelScope.launch {
            val result = fetchLogin(login, password)
            loginResult = (result as? DataResult.Success)?.result
        }
    }

    /**
     * The gateway call runs on the IO dispatcher. It counts as a success only when login, account
     * type and token are all non-null; otherwise the result code is resolved to a resource text
     * for the error.
     */
    private suspend fun fetchLogin(login: String, password: String): DataResult<LoginAccountResult> {
        return withContext(Dispatchers.IO) {
            val accountResult = Analytics.getInstance().accountGateway.updateAccount(accountType, login, password)
            val resultLogin = accountResult.login
            val resultAccountType = accountResult.accountType
            val resultToken = accountResult.token
            if (resultLogin != null && resultToken != null && resultAccountType != null) {
                DataResult.Success(LoginAccountResult(resultLogin, resultAccountType, resultToken))
            } else {
                DataResult.Failure(
                    UiText.ResourceText(
                        IconResolver.instance.resolveIcon(accountResult.code, false)
                    )
                )
            }
        }
    }

    private suspend fun sendToChannel(result: LoginAccountResult) {
        channel.send(LoginEvent.LoginSucceed(result))
    }

    /**
     * The class is inner so it can reach the view model's fetchLogin and channel.
     */
    inner class LoginDataSource : LoginRepository {

        override suspend fun loadSuggestions(query: String): List<LoginSuggestion> {
            return emptyList()
        }

        /**
         * The success event is sent before Unit is returned, so collectors see it when the call
         * completes.
         */
        override suspend fun login(login: String, password: String, validity: LoginValidity): DataResult<Unit> {
            return when (val result = fetchLogin(login, password)) {
                is DataResult.Failure -> {
                    DataResult.Failure(LoginError(result.error as UiText))
                }
                is DataResult.Success -> {
                    sendToChannel(result.result)
                    DataResult.Success(Unit)
                }
            }
        }

        override suspend fun submitSuggestion(suggestion: LoginSuggestion): DataResult<Unit> =
            DataResult.Failure(LoginError(UiText.ResourceText(ErrorMessages.DEFAULT)))
    }

    companion object {

        class Factory(private val accountType: String) : ViewModelProvider.Factory {

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // The model class is not checked; a LoginViewModel is always returned.
                return LoginViewModel(accountType) as T
            }
        }

        private val LOG = LoggerFactory.getLogger(LoginViewModel::class.java)
    }
}
