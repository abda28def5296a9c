package app.faq

import app.base.ResourceIds
import app.browse.ErrorMessage

private data class FaqViewModelState(
    val isLoading: Boolean = false,
    val entries: List<FaqUiModel>? = null
) {
    fun toUiState(): FaqUiState2 {
        return when {
            // Order matters: a reload that still holds entries keeps showing them, and missing
            // entries count as an error only once loading ends.
            isLoading && entries == null -> {
                FaqUiState2.Empty
            }
            entries == null -> {
                FaqUiState2.Error(
                    errorMessage = ErrorMessage(ResourceIds.faqLoadError, true)
                )
            }
            else -> {
                FaqUiState2.EntriesState(
                    entries = entries
                )
            }
        }
    }
}
