/*
 * Holds the raw selection state and maps it to SelectLineState: Loading whenever isLoading is
 * true, whatever the other fields hold, otherwise LinesLoaded carrying them.
 */
package app.ui.lineselect

import app.error2.LineReviewError
import app.line.LineWithExtras
import com.dalrera.android.tv.authent.model.VinciLine

internal data class SelectLineState2(
    val login: String? = null,
    val selectedLine: VinciLine? = null,
    val lines: List<LineWithExtras> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshingSelectedLine: Boolean = false,
    val refreshingSelectedLineError: LineReviewError? = null
) {

    fun toUiState(): SelectLineState {
        // A null login becomes an empty string, while selectedLine stays nullable and lines
        // defaults to empty.
        return if (isLoading) {
            SelectLineState.Loading
        } else {
            SelectLineState.LinesLoaded(
                login = (if (login == null) "" else login)!!,
                selectedLine = selectedLine,
                lines = lines,
                isRefreshingSelectedLine = isRefreshingSelectedLine,
                refreshingSelectedLineError = refreshingSelectedLineError,
            )
        }
    }
}
