package app.faq

import app.browse.ErrorMessage
import com.dalrera.android.tv.faq.model.FaqEntry

/**
 * What the help screen shows: a spinner while the entries load, the entries, or an error.
 */
sealed interface FaqUiState {
    data object Empty : FaqUiState
    data class Entries(val entries: List<FaqEntry>) : FaqUiState
    data class Error(val errorMessage: ErrorMessage) : FaqUiState
}

/**
 * What a help entry's screen shows: a spinner while it loads, the entry's details, or an error.
 */
sealed interface FaqEntryUiState {
    data object Idle : FaqEntryUiState
    data class Entry(val entry: FaqEntry.FaqDetailsEntry) : FaqEntryUiState
    data class Error(val errorMessage: ErrorMessage) : FaqEntryUiState
}
