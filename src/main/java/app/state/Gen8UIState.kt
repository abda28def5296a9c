package app.state

import com.welvelia.android.gen8.core.model.SelectedLineReviewResult

/**
 * State of the main screen. [Success.lineSelectionReviewed] is null until the selected line of the
 * account has been reviewed (deep links wait for it).
 */
sealed interface Gen8UIState {
    data class Success(val lineSelectionReviewed: SelectedLineReviewResult?) : Gen8UIState
}
