/*
 * Models the two states the line screen can be in: still loading, or loaded with everything it
 * renders.
 */
package ui.line

import app.error2.LineReviewError
import app.line.LineWithExtras
import com.dalrera.android.tv.authent.model.VinciLine
import com.welvelia.android.gen8.core.model.SelectedLineReviewResult

sealed interface SelectLineState {
    data object Loading: SelectLineState
    /**
     * selectedLine and both review fields are nullable; a null review result gives the default
     * description.
     */
    data class LinesLoaded (val login: String, val selectedLine: VinciLine?, val lines: List<LineWithExtras>,
                            val isRefreshingSelectedLine: Boolean, val refreshingSelectedLineError: LineReviewError?,
                            val selectedLineReviewResult: SelectedLineReviewResult?
    ): SelectLineState
}
