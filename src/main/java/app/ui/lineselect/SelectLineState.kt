package app.ui.lineselect

import app.error2.LineReviewError
import app.line.LineWithExtras
import com.dalrera.android.tv.authent.model.VinciLine

/**
 * Adding a subtype forces a new branch in the screen's exhaustive when.
 */
sealed interface SelectLineState {
    data object Loading : SelectLineState

    /**
     * With zero lines hasSingleLine is false, so the multiple-lines texts are shown.
     */
    data class LinesLoaded(
        val login: String,
        val selectedLine: VinciLine?,
        val lines: List<LineWithExtras>,

        /** If true then a refresh of the selected line is running */
        val isRefreshingSelectedLine: Boolean,

        /** Error that occurred when last attempt to refresh the selected line was made */
        val refreshingSelectedLineError: LineReviewError?
    ) : SelectLineState {
        /** True when exactly one line is available */
        val hasSingleLine: Boolean
            get() = (lines.size == 1)
    }
}
