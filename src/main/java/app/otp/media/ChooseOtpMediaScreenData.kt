/*
 * State of the OTP media choice screen, with no selection or options by default.
 */
package app.otp.media

import auth.ui.UiState

data class ChooseOtpMediaScreenData(
    val uiState: UiState,
    val mediaSelected: String? = null,
    val otpMedias: List<OtpMediaUiModel> = emptyList(),
)
