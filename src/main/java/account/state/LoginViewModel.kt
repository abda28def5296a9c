package account.state

import account.service.SessionService
import account2.PasswordRule
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.authentication.DalreraAuthentication
import app.password.view.RuleState
import app.base.ResourceIds
import auth.errors2.AuthErrorMapper
import auth.ui.UiState
import auth.ui.UiText
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * Drives a new-password form: it loads password rules from the session service, revalidates them
 * on every state change, and reports submission failures through the state and success through a
 * one-time event.
 */
class LoginViewModel : ViewModel() {

    /**
     * Resolved on first use, which is inside loadItems' IO block, so the authentication singleton
     * is first queried off the main thread.
     */
    private val repository: SessionService by lazy { createRepository() }

    /**
     * Single source of screen data; every writer goes through update, so concurrent changes from
     * the coroutines below are applied atomically.
     */
    private val state = MutableStateFlow(NewPasswordScreenData())

    private val uiState: StateFlow<NewPasswordScreenData> = state.asStateFlow()

    /**
     * Success signals go through a channel rather than state so a collector sees each one once;
     * receiveAsFlow hands each element to only one collector.
     */
    private val events = Channel<ResultState>(Channel.BUFFERED)

    private val eventFlow = events.receiveAsFlow() // One-time

    /**
     * Both calls only launch coroutines in viewModelScope, so construction returns before rules
     * are loaded or validated.
     */
    init {
        loadItems()
        collectState()
    }

    fun getUiStateFlow(): StateFlow<NewPasswordScreenData> {
        return uiState
    }

    fun getEvents(): Flow<ResultState> {
        return eventFlow
    }

    /**
     * Only stores the text; collectState's collector reacts to the new value and recomputes rule
     * states and the button flag.
     */
    fun setConfirmationValue(value: String) {
        state.update { current ->
            current.copy(
                confirmationValue = value,
            )
        }
    }

    fun setNewPasswordValue(value: String) {
        state.update { current ->
            current.copy(
                newPasswordValue = value,
            )
        }
    }

    /**
     * Marks the state loading, then awaits sendRequest. A failure returns to idle with a mapped
     * message; a success emits the event and leaves the state as loading.
     */
    fun submit(login: String, futurePassword: String) {
        viewModelScope.launch {
            // loading state
            state.update { current ->
                current.copy(
                    state = UiState.LoadingState,
                )
            }
            // appel repository
            val result = repository.sendRequest(login, futurePassword)
            // traiter le résultat
            when (result) {
                is DataResult.Failure<*> -> {
                    // Handle error
                    state.update { current ->
                        current.copy(
                            state = UiState.IdleState,
                            wsErrorMessage = AuthErrorMapper.mapPasswordError(result.error as DataError<*>),
                        )
                    }
                }
                is DataResult.Success<*> -> {
                    // Suspends if the channel's buffer is full, holding this coroutine until a
                    // collector drains it.
                    events.send(ResultState.SuccessState.instance)
                }
            }
        }
    }

    private fun loadItems() {
        viewModelScope.launch {
            // Success replaces the rules with their mapped form and moves to idle; failure becomes
            // an error state through handleError.
            when (val result = withContext(Dispatchers.IO) { repository.load() }) {
                is DataResult.Success<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    val criteria = PasswordRuleValidator.mapRules(result.result as List<PasswordRule>)
                    state.update { current ->
                        current.copy(
                            state = UiState.IdleState,
                            rules = criteria,
                        )
                    }
                }
                is DataResult.Failure<*> -> handleError(result.error as DataError<*>)
            }
        }
    }

    private fun collectState() {
        viewModelScope.launch {
            // collectLatest cancels an unfinished block when a newer state arrives. The update
            // below emits again, and because StateFlow drops values equal to the current one,
            // repetition stops once validation gives the stored result.
            state.collectLatest { data ->
                val rulesState = PasswordRuleValidator.validateAll(
                    data.newPasswordValue,
                    data.confirmationValue,
                    data.rules,
                )
                // all is true on an empty list, so with no rules the button is enabled whatever
                // was typed.
                val isActivated = rulesState.all { rule -> rule.state == RuleState.Validated }
                state.update { it.copy(
                    rules = rulesState,
                    confirmButtonEnabled = isActivated,
                ) }
            }
        }
    }

    private fun handleError(error: DataError<*>) {
        // should error state here be a simple UiText or DataError?
        val message = if(error is DataError.NetworkError) {
            UiText.ResourceText(ResourceIds.networkError) // error Network
        }else{
            UiText.ResourceText(ResourceIds.defaultError) // error initialization
        }
        state.update { current ->
            current.copy(state = UiState.ErrorState(message))
        }
    }

    companion object {

        private val log = LoggerFactory.getLogger(LoginViewModel::class.java)

        /**
         * Built once with the companion and shared by every caller of getFactory.
         */
        private val factory: ViewModelProvider.Factory = createPasswordViewModelFactory()

        fun getFactory(): ViewModelProvider.Factory {
            return factory
        }

        private fun createRepository(): SessionService {
            val container = DalreraAuthentication.getInstance().getSessionProvider()
            return container
        }
    }
}

private fun createPasswordViewModelFactory(): ViewModelProvider.Factory {
    return object : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and extras and builds a new LoginViewModel on each call, cast
         * unchecked to the requested type.
         */
        override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
            val passwordViewModel = LoginViewModel()
            @Suppress("UNCHECKED_CAST")
            return passwordViewModel as T
        }
    }
}
