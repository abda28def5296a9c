package strings

/**
 * The satisfaction survey's group (and user) in the shared lock of the dialogs shown over the app.
 */
object NpsTags {
    const val POLL_GROUP = 3
}
