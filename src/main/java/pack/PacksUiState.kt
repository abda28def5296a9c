/*
 * Lists the states the packs screen renders: loading, error, or loaded packs.
 */
package pack

import com.dalrera.android.tv.gen8.model.ContentDetails

sealed interface PacksUiState {
    data class Packs(val contentDetails: ContentDetails, val packs: List<Pack>) : PacksUiState
    data object Error : PacksUiState
    data object Loading : PacksUiState
}
