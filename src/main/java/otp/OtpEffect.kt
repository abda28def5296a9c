package otp

import auth.ui.UiText

/**
 * A one-time effect of the code screen.
 */
sealed interface OtpEffect {
    data class ShowToast(val message: UiText) : OtpEffect
}
