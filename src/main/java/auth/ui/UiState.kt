package auth.ui

/**
 * State of a screen that loads its content: loading, ready for input, or failed with a message.
 */
sealed interface UiState {

    data object LoadingState : UiState

    data object IdleState : UiState

    data class ErrorState(val message: UiText) : UiState
}
