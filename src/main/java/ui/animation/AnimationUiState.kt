package ui.animation

import app.browse.ErrorMessage
import app.browse.Section

/**
 * What the animation screens (home, replay/VOD, structures) show: a loader, an error, or the
 * animation (rails or a grid).
 */
sealed interface AnimationUiState {
    data object Loading : AnimationUiState
    data class Error(val errorMessage: ErrorMessage) : AnimationUiState
    data class Content(val animation: Section) : AnimationUiState
}
