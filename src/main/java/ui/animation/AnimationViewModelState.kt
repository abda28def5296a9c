/*
 * Reduces raw animation state to a UiState, where a present section always shows as Content, even
 * while loading or after an error.
 */
package ui.animation

import app.base.ResourceIds
import app.browse.ErrorMessage
import app.browse.Section

data class AnimationViewModelState(
    val animation: Section? = null,
    val isLoading: Boolean = false,
    val errorMessage: ErrorMessage? = null
) {

    fun toUiState(): AnimationUiState {
        return if (isLoading && animation == null) {
            AnimationUiState.Loading
        }  else if (animation == null) {
            // A missing message falls back to the default error resource.
            AnimationUiState.Error(errorMessage ?: ErrorMessage(ResourceIds.defaultError, true))
        } else {
            AnimationUiState.Content(animation)
        }
    }
}
