package ui.line

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.quavatix.LineSelectionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger(ShowAutoSelectedLineViewModel::class.java)

/**
 * ViewModel that manages the UI state for ShowAutoSelectedLineScreen.
 *
 * This ViewModel handles:
 * - Loading available login for the current session
 * - Displaying loading state while fetching data
 * - Providing login data to the UI for auto-selection
 *
 * @param authenticationDataService Service responsible for fetching login information
 */
internal class ShowAutoSelectedLineViewModel(
    private val authenticationDataService: LineSelectionManager,
) : ViewModel() {

    // Starts with isLoading = true, so uiState is Loading from creation until loadLogin stores its
    // result.
    private val stateFlow = MutableStateFlow(ShowAutoSelectedLineViewModelState(isLoading = true))

    /**
     * UI state derived from the internal [ShowAutoSelectedLineViewModelState].
     *
     * This flow is stateIn bound to [viewModelScope] and configured with
     * [SharingStarted.Eagerly], so updates happen even when there are no
     * UI subscribers.
     */
    val uiState: StateFlow<AutoSelectedLineState> = stateFlow.map {
        // Every internal change, including login and the refresh flag, goes through toLineState
        // before reaching the UI.
        it.toLineState()
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        stateFlow.value.toLineState(),
    )

    init {
        // Runs once per ViewModel instance, so collecting uiState again or recomposing never
        // triggers another fetch.
        loadLogin()
    }

    /**
     * Loads the login for the current session asynchronously.
     *
     * Updates [stateFlow] loading flag and stores the retrieved login string.
     */
    private fun loadLogin() {
        // The fetch runs on the IO dispatcher instead of the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            // Fetch the login associated with the current session
            val login = authenticationDataService.fetchAllLines()
            // update applies copy atomically, so an isRefreshingSelectedLine change made by
            // refreshSelectedLine at the same time is kept.
            stateFlow.update { it.copy(login = login, isLoading = false) }
        }
    }

    /**
     * Triggers a background refresh of the selected line, flagging
     * [ShowAutoSelectedLineViewModelState.isRefreshingSelectedLine] while it runs.
     */
    fun refreshSelectedLine() {
        // Uses the viewModelScope default dispatcher, which is the main thread.
        viewModelScope.launch {
            stateFlow.update { it.copy(isRefreshingSelectedLine = true) }
            // isRefreshingSelectedLine stays true until this call returns.
            authenticationDataService.syncSelectedLine()
            stateFlow.update { it.copy(isRefreshingSelectedLine = false) }
        }
    }

    companion object {
        /**
         * Factory used by the Compose [androidx.lifecycle.viewmodel.compose.viewModel] API to
         * construct this ViewModel with its required dependencies.
         */
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because this factory builds ShowAutoSelectedLineViewModel
            // whatever modelClass asks for.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras,
            ): T {
                // Throws IllegalStateException when the extras carry no Application.
                val application: Application = checkNotNull(
                    value = extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY],
                )
                // Throws ClassCastException unless the Application is a BaseApplication.
                val authenticationDataService = (application as BaseApplication).sessionManager.lineSelectionManager
                return ShowAutoSelectedLineViewModel(
                    authenticationDataService = authenticationDataService,
                ) as T
            }
        }
    }
}
