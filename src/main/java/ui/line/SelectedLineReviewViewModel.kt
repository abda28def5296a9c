/*
 * Routes a line-review result to the line selection manager from a coroutine tied to the view
 * model's lifetime. A companion factory builds the view model from the application's session
 * manager. That factory therefore needs creation extras that carry a BaseApplication.
 */
package ui.line

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.quavatix.LineSelectionManager
import app.base.BaseApplication
import com.welvelia.android.gen8.core.model.SelectedLineReviewResult
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class SelectedLineReviewViewModel(
    private val authenticationDataService: LineSelectionManager,
) : ViewModel() {

    /**
     * The work runs in viewModelScope, so it is cancelled when the view model is cleared. A
     * suspended line is reselected without resolving listeners, while the best line is selected
     * with them. A better-line finding only resets the stored review result, and every other
     * result type is ignored.
     */
    fun submitReviewResult(result: SelectedLineReviewResult) {
        viewModelScope.launch {
            when (result) {
                is SelectedLineReviewResult.BecomeSuspended -> authenticationDataService.selectLine(
                    result.updatedLine,
                    resolveListeners = false
                )

                is SelectedLineReviewResult.SelectBestLine -> authenticationDataService.selectLine(
                    result.bestLine,
                    resolveListeners = true
                )

                is SelectedLineReviewResult.FoundAtLeastOneBetterLine -> {
                    authenticationDataService.resetReviewResult()
                }

                else -> {}
            }
        }
    }

    companion object {

        private val LOG: Logger = LoggerFactory.getLogger(SelectedLineReviewViewModel::class.java)

        private val FACTORY: ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    // Throws IllegalStateException if the extras carry no Application, and the
                    // cast fails unless the application is a BaseApplication.
                    val application =
                        checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as BaseApplication
                    val appComponent = application.sessionManager
                    return SelectedLineReviewViewModel(
                        appComponent.lineSelectionManager
                    ) as T
                }
            }

        /**
         * Callers pass this single shared instance to the ViewModelProvider rather than
         * constructing the view model directly.
         */
        fun getFactory() = FACTORY

    }

}
