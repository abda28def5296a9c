/*
 * Holds the line-selection screen state in a private MutableStateFlow of SelectLineState2 and
 * exposes it as a StateFlow of SelectLineState through toUiState. On creation it loads the login,
 * the selected line and the supported lines, adding an integer from getGen8Promotion to terminated
 * land lines, and then clears isLoading. refreshSelectedLine shows the chosen line at once, calls
 * selectLine, and stores any thrown exception as a LineReviewError until clearError resets it.
 * Instances come from factory, which takes both services from the application's sessionManager.
 */
package app.ui.lineselect

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.quavatix.LineSelectionManager
import app.line.LineWithExtras
import app.error2.LineReviewError
import app.playback.AppComponent
import app.repository.Gen8OptionsApi
import app.status.LineStatus
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.authent.model.VinciLine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class SelectLineSettingsViewModel(
    private val authenticationDataService: LineSelectionManager,
    private val transactionDataService: Gen8OptionsApi
) : ViewModel() {
    companion object {

        private val LOGGER: Logger = LoggerFactory.getLogger(SelectLineSettingsViewModel::class.java)
        private val FACTORY = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException if the extras carry no Application,
                // and the cast below throws ClassCastException if it is not a BaseApplication.
                val application = checkNotNull(extras[APPLICATION_KEY])
                val component: AppComponent = (application as BaseApplication).sessionManager
                return SelectLineSettingsViewModel(
                        component.lineSelectionManager, component.transactionDataService
                ) as T
            }
        }

        val factory: ViewModelProvider.Factory
            get() = FACTORY
    }

    /**
     * Starts with isLoading true, so the first UI state is Loading until loadLines finishes.
     */
    private val state = MutableStateFlow(SelectLineState2(isLoading = true))
    /**
     * Eagerly starts collecting in viewModelScope at construction, seeded from the current raw
     * state, so collectors always have a value.
     */
    val stateFlow = state
        .map { it.toUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, state.value.toUiState())

    init {
        loadLines()
    }


    private fun loadLines() {
        // While isLoading is true toUiState yields Loading, so the login and selectedLine updates
        // below are not visible to the UI until the final update.
        viewModelScope.launch(Dispatchers.Main) {
            val login = authenticationDataService.fetchAllLines()
            state.update {
                it.copy(login = login)
            }

            val selectedLine = authenticationDataService.resolveSelectedLine()
            state.update {
                it.copy(selectedLine = selectedLine)
            }

            // Terminated land lines get their extra value from the transaction service
            val lines = ArrayList<LineWithExtras>()
            authenticationDataService.getSupportedLines(true).forEach { vl ->
                if ((vl is VinciLine.VinciLandLine || vl is VinciLine.VinciNcLandLine) && vl.status == LineStatus.TERMINATED.code) {
                    val gaiaId = (vl).gaiaCustomerId
                    when (val result = transactionDataService.getGen8Promotion(gaiaId)) {
                        is DataResult.Failure<*> -> {
                            // A failed lookup keeps the line without the extra value instead of
                            // dropping it.
                            lines.add(LineWithExtras(vl))
                        }

                        is DataResult.Success<Int> -> lines.add(
                            LineWithExtras(
                                vl,
                                result.result
                            )
                        )
                    }
                } else {
                    lines.add(LineWithExtras(vl))
                }
            }

            // Setting lines and clearing isLoading in one update switches the UI to LinesLoaded
            // with every field already filled.
            state.update {
                it.copy(
                    lines = lines,
                    isLoading = false
                )
            }
        }
    }

    /**
     * Resets only the error field, leaving the selected line and refresh flag as they are.
     */
    fun clearError() {
        state.update {
            it.copy(refreshingSelectedLineError = null)
        }
    }

    fun refreshSelectedLine(line: VinciLine) {
        // Launched outside viewModelScope with NonCancellable, so selectLine and both state
        // updates run to completion even after the ViewModel is cleared.
        CoroutineScope(NonCancellable).launch(Dispatchers.Main) {
            // The new line is shown before selectLine runs and is not reverted if the call fails.
            state.update {
                it.copy(selectedLine = line, isRefreshingSelectedLine = true)
            }
            // runCatching turns any Throwable into a value; on success failure is null, so the
            // next update also clears a previous error.
            val failure = runCatching { authenticationDataService.selectLine(line) }.exceptionOrNull()
            state.update {
                it.copy(isRefreshingSelectedLine = false, refreshingSelectedLineError = failure?.let { e -> LineReviewError(e) })
            }
        }
    }

}
