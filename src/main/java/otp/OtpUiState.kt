package otp

/**
 * State of the screen where the one-time code is typed: loading until the code was sent, then
 * the form.
 */
sealed interface OtpUiState {
    data object Loading : OtpUiState

    data class Content(val data: OtpUiData) : OtpUiState
}
