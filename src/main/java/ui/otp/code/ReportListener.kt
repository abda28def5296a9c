package ui.otp.code

/**
 * How the code step ended for its host: with the accepted code, or completed without one.
 */
sealed interface ReportListener {
    data class Submitted(val code: String) : ReportListener

    data object Completed : ReportListener
}
