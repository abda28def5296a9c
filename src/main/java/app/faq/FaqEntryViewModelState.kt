/*
 * Maps the loading flag and the loaded FAQ entry to one UI state.
 */
package app.faq

import app.base.ResourceIds
import app.browse.ErrorMessage
import com.dalrera.android.tv.faq.model.FaqEntry

internal data class FaqEntryViewModelState(
    val isLoading: Boolean = false,
    val entry: FaqEntry.FaqDetailsEntry? = null
) {
    fun asUiState(): FaqEntryUiState {
        // An entry wins even while loading; a missing entry shows Idle while loading and an error
        // otherwise.
        return if (isLoading && entry == null) {
            FaqEntryUiState.Idle
        } else if (entry == null) {
            FaqEntryUiState.Error(ErrorMessage(ResourceIds.faqEntryError, true))
        } else {
            FaqEntryUiState.Entry(entry = entry)
        }
    }
}
