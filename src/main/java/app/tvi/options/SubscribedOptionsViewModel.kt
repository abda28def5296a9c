/*
 * Loads the subscribed options for the current line and exposes the outcome as a view state.
 * loadSubscribedOptions checks service access, derives line info from the authorized access, then
 * fetches the options, writing each step into a private MutableStateFlow. stateFlow maps that raw
 * state through toViewState for the UI, starting from Loading because the initial state has
 * isLoading set. FACTORY builds the view model from the application's session manager, so the
 * creation extras must carry the application.
 */
package app.tvi.options

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ResourceIds
import app.browse.ErrorMessage
import app.quavatix.ServiceAccessChecker
import tvi.service.TviDataService
import com.dalrera.android.services.common.api.data.DataResult
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class SubscribedOptionsViewModel(
    /** Data service for subscribed content */
    private val tviDataService: TviDataService,
    private val serviceAccessDataService: ServiceAccessChecker,
    ) : ViewModel() {

        companion object {
            /**
             * Requires APPLICATION_KEY in the extras: checkNotNull throws if it is absent, and the
             * cast throws if the application is not a BaseApplication.
             */
            val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    val application = checkNotNull(extras[APPLICATION_KEY]) as BaseApplication
                    val appComponent = application.sessionManager
                    return SubscribedOptionsViewModel(
                        tviDataService = appComponent.tviDataService,
                        serviceAccessDataService = appComponent.serviceAccessDataService,
                    ) as T
                }
            }

            private val LOGGER = LoggerFactory.getLogger(SubscribedOptionsViewModel::class.java)
        }

    /**
     * Mutable state property
     */
    private val state = MutableStateFlow(SubscribedOptionsViewModelState(isLoading = true))

    /**
     * Immutable UI state flow.
     */
    val stateFlow: StateFlow<SubscribedOptionsViewState> =
        state.map(SubscribedOptionsViewModelState::toViewState)
            .stateIn(viewModelScope, SharingStarted.Eagerly, state.value.toViewState())

    /**
     * Mise à jour de la variable d'état avec les informations de la ligne courante
     */
    fun loadSubscribedOptions(context: Context) {
        // Set before launching so observers see Loading at once. copy clears any earlier access
        // and options, so a reload that is refused or fails shows its error; it keeps the error.
        state.update {
            it.copy(
                isLoading = true,
                tviServiceAccessAuthorized = null,
                subscribedOptions = null,
            )
        }
        // Work after this runs on the IO dispatcher and is cancelled with viewModelScope; calling
        // again while a load runs starts a second coroutine that writes to the same state.
        viewModelScope.launch(Dispatchers.IO) {
            // Check service access
            val serviceAccess = serviceAccessDataService.checkServiceAccessWithSettings(context)
            // Any result other than Authorized ends loading with a generic error and leaves the
            // access unset.
            if (serviceAccess !is Gen8ServiceAccess.Authorized) {
                // This error is built without the second argument true that the line-info and
                // fetch errors pass.
                state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = ErrorMessage(ResourceIds.genericError)
                    )
                }
                return@launch
            } else {
                // Storing the access before the line lookup lets any later error state still carry
                // it in NoSubscribedOption.
                state.update {
                    it.copy(
                        tviServiceAccessAuthorized = serviceAccess
                    )
                }
            }

            // Current line info is required to fetch the options
            val lineInfo = serviceAccess.toLineInfo()
            // No line info for this access: loading ends with the generic error, flagged true, and
            // no fetch happens.
            if (lineInfo == null) {
                state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = ErrorMessage(ResourceIds.genericError, true)
                    )
                }
                return@launch
            }
            // Load subscribed options
           val dataResult = tviDataService.fetchSubscribedOptions(lineInfo)
            // Update view model state
            if (dataResult is DataResult.Success) {
                // A successful but empty result is shown as the no-subscribed-option message
                // rather than as an empty list.
                if (dataResult.result.isNotEmpty()) {
                    // Any error left from an earlier load stays in state, but toViewState ignores
                    // it once access is set and the list is non-empty.
                    state.update {
                        it.copy(
                            isLoading = false,
                            subscribedOptions = dataResult.result
                        )
                    }
                } else {
                    state.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = ErrorMessage(ResourceIds.noSubscribedOption)
                        )
                    }
                }
            } else if (dataResult is DataResult.Failure) {
                // Failure reuses the flagged generic error; the authorized access stays set.
                state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = ErrorMessage(ResourceIds.genericError, true)
                    )
                }
            }

        }
    }
}
