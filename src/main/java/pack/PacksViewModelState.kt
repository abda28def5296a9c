/*
 * Holds the packs screen's internal state and reduces it to one UI state.
 */
package pack

import com.dalrera.android.tv.gen8.model.ContentDetails

internal data class PacksViewModelState(
    val contentDetails: ContentDetails? = null,
    val isLoading: Boolean = false,
    val hasError: Boolean = false,
    val packs: List<Pack> = emptyList()
) {
    /**
     * Loading takes priority; null content details give Error even when hasError is false.
     */
    fun toUiState(): PacksUiState = if (isLoading) {
        PacksUiState.Loading
    } else if (contentDetails != null && !hasError) {
        PacksUiState.Packs(contentDetails = contentDetails, packs = packs)
    } else {
        PacksUiState.Error
    }
}
