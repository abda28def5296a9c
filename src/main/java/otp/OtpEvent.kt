package otp

import auth.ui.UiText

/**
 * What the code screen tells its host: a code was accepted, the code step failed (with the error
 * code of the service when it gave one), or the flow is over.
 */
sealed interface OtpEvent {
    data class Submitted(val code: String) : OtpEvent

    data class Failed(val code: String?, val message: UiText) : OtpEvent

    data object Completed : OtpEvent
}
