package app.privacy3

/**
 * The privacy dialog's group in the shared lock of the dialogs shown over the app (lock.LockManager):
 * while it is reserved or locked, the in-app messages and the survey wait.
 */
object PrivacyLockGroup {
    const val ID = 1
}
