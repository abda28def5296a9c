/*
 * Converts the loading flag and optional entry list into a screen state, where a missing list
 * means loading or failure depending on the flag.
 */
package app.faq

import app.base.ResourceIds
import app.browse.ErrorMessage
import com.dalrera.android.tv.faq.model.FaqEntry

internal data class FaqViewModelState(
    val isLoading: Boolean = false,
    val entries: List<FaqEntry>? = null
) {
    fun asUiState(): FaqUiState {
        return when {
            // A list that already exists is still shown during a reload, because this branch needs
            // entries to be null.
            isLoading && entries == null -> {
                FaqUiState.Empty
            }
            // Not loading with no list is shown as the load error.
            entries == null -> {
                FaqUiState.Error(
                    errorMessage = ErrorMessage(ResourceIds.faqLoadError, true)
                )
            }
            else -> {
                FaqUiState.Entries(
                    entries = entries
                )
            }
        }
    }
}
