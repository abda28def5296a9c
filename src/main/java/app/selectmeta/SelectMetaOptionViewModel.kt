/*
 * Loads the meta options for a list of channel EPG ids or for an siCode and publishes the outcome
 * as a UI state. Each load first checks service access, then reads the line value from the
 * authorized access, then queries the data service. Every step writes into one mutable view-model
 * state. That state is turned into SelectMetaOptionUiState by a small mapping flow and exposed as
 * an eagerly started StateFlow. The companion factory builds the view model from the application's
 * session manager.
 */
package app.selectmeta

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
import app.tvi.model.CatalogError
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

internal class SelectMetaOptionViewModel(
    private val tviDataService: TviDataService,
    private val serviceAccessDataService: ServiceAccessChecker,
) : ViewModel() {

    /**
     * Single source of truth for the screen. It starts with isLoading true, so the first UI state
     * is Loading before any load is called.
     */
    private val mutableState = MutableStateFlow(value = SelectMetaOptionViewModelState(isLoading = true))

    /**
     * SharingStarted.Eagerly starts collecting in viewModelScope at once, so value is current even
     * with no subscribers. As a StateFlow it skips a UI state equal to the previous one, and data
     * classes compare by value.
     */
    val state = mutableState
        .mapUiState()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = mutableState.value.toUiState()
        )

    /**
     * Runs the whole load in a coroutine and returns at once; results reach callers only through
     * state.
     */
    fun loadOptions(
        context: Context,
        channelEpgIds: List<String>,
    ) {
        // Set on the caller's thread before launching, so state turns to Loading before any
        // network work starts.
        mutableState.update { it.copy(isLoading = true) }
        // Work runs on Dispatchers.IO. MutableStateFlow.update is atomic, so writing state from
        // this thread is allowed.
        viewModelScope.launch(Dispatchers.IO) {
            // check that the client is eligible to service
            val serviceAccessState = serviceAccessDataService.checkServiceAccessWithSettings(context)
            // Any access result other than Authorized ends the load with the service-access error.
            // No retry flag is passed here, unlike the query failures below.
            if (serviceAccessState !is Gen8ServiceAccess.Authorized) {
                mutableState.update { it.copy(isLoading = false, errorMessage = ErrorMessage(messageId = ResourceIds.serviceAccessError)) }
                return@launch
            }
            // Stored before the line check, so a later Error or NoOption state still carries the
            // authorized access.
            mutableState.update { it.copy(tviServiceAccessAuthorized = serviceAccessState) }

            val phoneNumber = serviceAccessState.toLineInfo()
            // A null from toLineInfo() is treated like missing access and ends the load with the
            // same error.
            if (phoneNumber == null) {
                mutableState.update { it.copy(isLoading = false, errorMessage = ErrorMessage(messageId = ResourceIds.serviceAccessError)) }
                return@launch
            }

            // make the query
            when (val result = tviDataService.getOptionsByChannelEpgIds(phoneNumber, channelEpgIds)) {
                is DataResult.Success -> {
                    mutableState.update { it.copy(isLoading = false, options = result.result) }
                }
                is DataResult.Failure -> {
                    // Only a WsError carries a catalog error. Any other failure type makes
                    // catalogError null, so it falls to the generic branch.
                    val catalogError = (result.error as? DataError.WsError<*>)?.wsError
                    // NoEligibleOptionForChannelError sets noOptionFound, which gives NoOption.
                    // NotEligibleAroError shows notEligibleError with retry. Anything else,
                    // including null, shows genericError with retry.
                    when (catalogError) {
                        is CatalogError.NoEligibleOptionForChannelError -> mutableState.update { it.copy(isLoading = false, noOptionFound = true) }
                        is CatalogError.NotEligibleAroError -> mutableState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = ErrorMessage(messageId = ResourceIds.notEligibleError, showRetryButton = true)
                            )
                        }
                        else -> mutableState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = ErrorMessage(messageId = ResourceIds.genericError, showRetryButton = true)
                            )
                        }
                    }
                }
            }
        }
    }
    /**
     * Same steps and error mapping as loadOptions, but queries by siCode; only the success payload
     * differs.
     */
    fun loadOptionsBySiCode(
        context: Context,
        siCode: String,
    ) {
        mutableState.update { it.copy(isLoading = true) }
        viewModelScope.launch(Dispatchers.IO) {
            // check that the client is eligible to service
            val serviceAccessState = serviceAccessDataService.checkServiceAccessWithSettings(context)
            if (serviceAccessState !is Gen8ServiceAccess.Authorized) {
                mutableState.update { it.copy(isLoading = false, errorMessage = ErrorMessage(messageId = ResourceIds.serviceAccessError)) }
                return@launch
            }
            mutableState.update { it.copy(tviServiceAccessAuthorized = serviceAccessState) }

            val phoneNumber = serviceAccessState.toLineInfo()
            if (phoneNumber == null) {
                mutableState.update { it.copy(isLoading = false, errorMessage = ErrorMessage(messageId = ResourceIds.serviceAccessError)) }
                return@launch
            }

            // make the query
            when (val result = tviDataService.getOptionsBySiCode(phoneNumber, siCode)) {
                is DataResult.Success -> {
                    // This query returns a wrapper, so the list is read from its metaOptions
                    // field.
                    mutableState.update { it.copy(isLoading = false, options = result.result.metaOptions) }
                }
                is DataResult.Failure -> {
                    val catalogError = (result.error as? DataError.WsError<*>)?.wsError
                    when (catalogError) {
                        is CatalogError.NoEligibleOptionForChannelError -> mutableState.update { it.copy(isLoading = false, noOptionFound = true) }
                        is CatalogError.NotEligibleAroError -> mutableState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = ErrorMessage(messageId = ResourceIds.notEligibleError, showRetryButton = true)
                            )
                        }
                        else -> mutableState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = ErrorMessage(messageId = ResourceIds.genericError, showRetryButton = true)
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(SelectMetaOptionViewModel::class.java)

        /**
         * Builds the view model from CreationExtras. It ignores modelClass and always returns a
         * SelectMetaOptionViewModel cast to T.
         */
        val FACTORY = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val application = checkNotNull(extras[APPLICATION_KEY])
                val appComponent = (application as BaseApplication).sessionManager
                return SelectMetaOptionViewModel(
                    tviDataService = appComponent.tviDataService,
                    serviceAccessDataService = appComponent.serviceAccessDataService
                ) as T
            }
        }
    }

    /**
     * Flow wrapper that converts each upstream view-model state with toUiState as it is collected,
     * giving the same result as map.
     */
    private class MappedFlow(private val upstream: Flow<SelectMetaOptionViewModelState>) :
        Flow<SelectMetaOptionUiState> {
        override suspend fun collect(collector: FlowCollector<SelectMetaOptionUiState>) {
            upstream.collect(UiStateCollector(collector))
        }

        private class UiStateCollector(private val downstream: FlowCollector<SelectMetaOptionUiState>) : FlowCollector<SelectMetaOptionViewModelState> {
            override suspend fun emit(value: SelectMetaOptionViewModelState) {
                downstream.emit(value.toUiState())
            }
        }
    }

    private fun Flow<SelectMetaOptionViewModelState>.mapUiState(): Flow<SelectMetaOptionUiState> {
        return MappedFlow(upstream = this)
    }
}
