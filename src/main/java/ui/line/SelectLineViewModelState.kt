package ui.line

import app.error2.LineReviewError
import app.line.LineWithExtras
import com.dalrera.android.tv.authent.model.VinciLine
import com.welvelia.android.gen8.core.model.SelectedLineReviewResult

/**
 * Internal data class representing the current state of the SelectLineViewModel.
 *
 * This class holds all the data needed to render the line selection screen and
 * is transformed into a [SelectLineState] for the UI layer.
 *
 * @property login The current user's login identifier
 * @property selectedLine The currently selected subscriber line, if any
 * @property lines List of available subscriber lines
 * @property isLoading Whether the ViewModel is currently loading data
 * @property isRefreshingSelectedLine Whether the selected line is being refreshed
 * @property refreshingSelectedLineError Error that occurred during line refresh, if any
 * @property selectedLineReviewResult Review result of the selected line
 */
internal data class SelectLineViewModelState(
    val login: String? = null,
    val selectedLine: VinciLine? = null,
    val lines: List<LineWithExtras> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshingSelectedLine: Boolean = false,
    val refreshingSelectedLineError: LineReviewError? = null,
    val selectedLineReviewResult: SelectedLineReviewResult? = null
) {
    /**
     * Converts this internal state to a UI state model for rendering.
     *
     * @return Appropriate [SelectLineState] based on current loading status and data
     */
    fun toUiState(): SelectLineState {
        // While loading, every other field is withheld, so the UI sees Loading and then the
        // complete data set.
        return if (isLoading) {
            SelectLineState.Loading
        } else {
            // A null login becomes an empty string. selectedLine may still be null after loading
            // when no line was resolved.
            SelectLineState.LinesLoaded(
                login = login.orEmpty(),
                selectedLine = selectedLine,
                lines = lines,
                isRefreshingSelectedLine = isRefreshingSelectedLine,
                refreshingSelectedLineError = refreshingSelectedLineError,
                selectedLineReviewResult = selectedLineReviewResult
            )
        }
    }
}
