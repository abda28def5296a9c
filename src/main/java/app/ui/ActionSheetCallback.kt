package app.ui

/**
 * Told when an action sheet goes away, and whether one of its actions was tapped before.
 */
interface ActionSheetCallback {
    fun onDismissed(clicked: Boolean)
}
