package app.state

import com.dalrera.android.tv.authent.model.VinciLine

/**
 * State of the main screen. [Success.lineSelectionReviewed] is the selected line of the account once
 * it has been reviewed (chosen, with no blocking review pending), null until then (deep links wait
 * for it).
 */
sealed interface Gen8UIState {
    data class Success(val lineSelectionReviewed: VinciLine?) : Gen8UIState
}
