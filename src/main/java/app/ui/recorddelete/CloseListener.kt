package app.ui.recorddelete

/**
 * Told when the record deletion dialog is closed.
 */
fun interface CloseListener {
    fun onClose()
}
