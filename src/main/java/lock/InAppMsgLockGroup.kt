package lock

/**
 * The in-app messages' group (and user) in the shared lock of the dialogs shown over the app:
 * popups and votes reserve and lock it while they show.
 */
object InAppMsgLockGroup {
    const val ID = 2
}
