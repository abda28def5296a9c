package ui.line

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.quavatix.LineSelectionManager
import app.error2.LineReviewError
import app.line.LineWithExtras
import org.slf4j.LoggerFactory
import app.repository.Gen8OptionsApi
import app.status.LineStatus
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.authent.model.VinciLine
import com.welvelia.android.gen8.core.model.SelectedLineReviewResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * View model for line selection and management.
 *
 * This ViewModel handles loading and managing the list of available subscriber lines,
 * selected line identification, and promotion details for line subscriptions.
 *
 * @property authenticationDataService Service for user authentication and line data
 * @property transactionDataService Service for transaction and promotion data
 */
class SelectLineViewModel(
    private val authenticationDataService: LineSelectionManager,
    private val transactionDataService: Gen8OptionsApi
) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(SelectLineViewModel::class.java)

        /**
         * Factory for creating SelectLineViewModel instances with dependencies.
         * Used with ViewModelProvider to inject required dependencies from the application component.
         */
        @Suppress("unused")
        val FACTORY = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException when the extras lack the Application.
                // The cast throws ClassCastException when it is not a BaseApplication.
                val sessionComponent = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                    .let { it as BaseApplication }
                    .sessionManager

                // The unchecked cast to T always builds SelectLineViewModel, whatever modelClass
                // was requested.
                return SelectLineViewModel(
                    sessionComponent.lineSelectionManager,
                    sessionComponent.transactionDataService
                ) as T
            }
        }
    }

    /** Internal mutable state holder with line data and loading status */
    private val state = MutableStateFlow(
        SelectLineViewModelState(
            login = null,
            selectedLine = null,
            lines = listOf(),
            isLoading = true,
            isRefreshingSelectedLine = false,
            refreshingSelectedLineError = null,
            selectedLineReviewResult = null
        )
    )

    /** Hot flow exposing line selection state to UI with loading, line data, and promotion info */
    val stateFlow: StateFlow<SelectLineState> = state
        .map { it.toUiState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = state.value.toUiState()
        )

    /**
     * state and stateFlow are declared above, so both are initialised before loadLines starts
     * updating them. The initial isLoading = true makes the UI start on Loading.
     */
    init {
        // Load initial data when ViewModel is created
        loadLines()
    }

    // --------------------------------------------
    // Public Interface Methods
    // --------------------------------------------

    /**
     * Resets any error state in the ViewModel.
     */
    fun reset() {
        state.update {
            it.copy(refreshingSelectedLineError = null)
        }
    }

    /**
     * Refreshes the currently selected line with the specified line data.
     *
     * @param line The line to select and set as default
     */
    fun refreshSelectedLine(line: VinciLine) {
        // Uses a standalone NonCancellable scope instead of viewModelScope, so selectLineDefault
        // and the final state update still run if the screen closes and the ViewModel is cleared
        // mid-call.
        CoroutineScope(NonCancellable).launch(Dispatchers.IO) {
            // Update state to show we're refreshing the selected line
            state.update {
                // The chosen line is shown as selected at once, before selectLineDefault returns,
                // with isRefreshingSelectedLine marking the call as in flight.
                it.copy(
                    selectedLine = line,
                    isRefreshingSelectedLine = true
                )
            }

            // Set the line as the default selected line in the authentication service
            val failure = runCatching { authenticationDataService.selectLine(line) }.exceptionOrNull()

            // Update state to reflect line selection completion
            state.update {
                // Reached once selectLineDefault returns or throws; a throw is kept as the error.
                // selectedLine keeps the value set above.
                it.copy(isRefreshingSelectedLine = false, refreshingSelectedLineError = failure?.let { e -> LineReviewError(e) })
            }
        }
    }

    // --------------------------------------------
    // Private Methods
    // --------------------------------------------

    /**
     * Loads the list of available lines and their promotion details.
     *
     * This method fetches all available lines, identifies the selected line,
     * and for land lines in terminated status, retrieves promotion details from
     * the transaction data service.
     */
    private fun loadLines() {
        // Runs on IO and is cancelled with viewModelScope. The steps run in order, one after
        // another. The partial updates below stay hidden behind Loading until isLoading turns
        // false at the end.
        viewModelScope.launch(Dispatchers.IO) {
            // The cached review result is stored first, before any line fetch.
            val selectedLineReviewResult = authenticationDataService.loadCachedReviewResult()
            state.update { it.copy(selectedLineReviewResult = selectedLineReviewResult) }

            // Get user's login information
            val login = authenticationDataService.fetchAllLines()
            // Stored now but invisible to the UI while isLoading is still true.
            state.update { it.copy(login = login) }

            // Get selected line information
            val selectedLine = authenticationDataService.resolveSelectedLine()
            state.update { it.copy(selectedLine = selectedLine) }

            // Process all available lines
            val lines = mutableListOf<LineWithExtras>()

            // Get all VINCI lines from authentication service
            val allLines = authenticationDataService.getSupportedLines(true)

            // For each line, fetch additional details if needed
            allLines.forEach { line ->
                if ((line is VinciLine.VinciLandLine || line is VinciLine.VinciNcLandLine)
                    && line.status == LineStatus.TERMINATED.code
                ) {
                    // For terminated lines, get promotion details
                    when (val promotion = transactionDataService.getGen8Promotion(line.gaiaCustomerId)) {
                        is DataResult.Success<Int> -> {
                            // Successfully retrieved promotion
                            lines.add(LineWithExtras(line, promotion.result))
                        }

                        is DataResult.Failure<*> -> {
                            // Failed to get promotion, but still add line
                            lines.add(LineWithExtras(line))
                        }
                    }
                } else {
                    // For other lines, just add the line
                    lines.add(LineWithExtras(line))
                }
            }

            // Update state with loaded lines and end loading
            state.update {
                // Every supported line appears once, in the order getSupportedLines returned them.
                // Only terminated VinciLandLine or VinciNcLandLine entries can carry a promotion,
                // and a failed promotion fetch leaves it absent. This is the only place isLoading
                // becomes false.
                it.copy(lines = lines, isLoading = false)
            }
        }
    }
}
