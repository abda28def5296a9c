package app.dashboard

/**
 * Told by [RecordUpdateDialog] when the user confirms from its notification or its error dialog.
 */
interface RecordUpdateListener {
    fun onConfirm()
}
