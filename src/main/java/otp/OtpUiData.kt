package otp

import auth.ui.UiText

/**
 * The form of the code screen: its texts, whether the code came by SMS (so it can be read from
 * the message), the error of the last try, and whether a request is running.
 */
data class OtpUiData(
    val title: UiText,
    val subtitle: UiText,
    val resendText: UiText?,
    val isSms: Boolean,
    val isEnabled: Boolean,
    val isVisible: Boolean,
    val hint: UiText,
    val errorMessage: UiText?,
    val isSubmitting: Boolean,
    val code: String?,
    val simPhoneNumber: String,
) {
    /** A new code can be asked for only when the code came by SMS. */
    val canResend: Boolean get() = resendText != null

    fun titleText(): UiText = title
    fun bodyText(): UiText = subtitle
    fun helperText(): UiText? = hint
    fun initialErrorText(): UiText? = errorMessage
    fun initialCode(): String? = code
    fun isLoading(): Boolean = isSubmitting
    fun smsSender(): String = simPhoneNumber
    fun smsRetrievalEnabled(): Boolean = isSms
    fun showLinkSection(): Boolean = isVisible
    fun showSecondaryLink(): Boolean = canResend
    fun secondaryLinkText(): UiText = resendText ?: subtitle
}
