package app.faq

import app.base.ResourceIds
import app.browse.ErrorMessage
import com.dalrera.android.tv.faq.model.FaqEntry

private data class FaqEntryViewModelState(
    val isLoading: Boolean = false,
    val entry: FaqEntry.FaqDetailsEntry? = null
) {
    fun toUiState(): FaqUiState {
        // The default state, not loading with no entry, yields Error. An existing entry stays
        // shown even while loading.
        return if (isLoading && entry == null) {
            FaqUiState.Idle
        } else if (entry == null) {
            FaqUiState.Error(ErrorMessage(ResourceIds.faqEntryError, true))
        } else {
            FaqUiState.Content(entry = entry)
        }
    }
}
