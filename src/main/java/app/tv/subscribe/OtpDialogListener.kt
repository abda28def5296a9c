package app.tv.subscribe

/**
 * Told by the one-time code dialog how the subscription ended: subscribed, failed on the code
 * check, or failed otherwise.
 */
interface OtpDialogListener {
    fun onSuccess()
    fun onFailure()
    fun onCancel()
}
