package contract

import inapp.messages.ButtonAction
import inapp.messages.InAppMessage
import inapp.messages.RemoteStatusData

/**
 * The in-app messages service as the screens use it: the messages of a screen, what is done with
 * them (shown, a button's action), when to show them, and the app's life (a new start, a reset).
 * Implemented by manager.WelbeViaManager.
 */
interface InAppMsgContract {
    /** The messages to show on [screen]; [force] is true when the user navigated to it. */
    suspend fun getMessagesForScreen(screen: String, force: Boolean): List<InAppMessage>

    /** Frees the dialogs' lock the messages hold, for the other dialogs. */
    fun releaseLocks()

    suspend fun onMessageWillDisplay(type: RemoteStatusData, message: InAppMessage)

    /** How long (ms) a message of [type] waits before it shows. */
    suspend fun getDisplayDelay(type: RemoteStatusData): Long

    /** The app came to the foreground: a new launch for the messages. */
    fun onNewActivity()

    suspend fun onMessageDisplayed(type: RemoteStatusData, message: InAppMessage)

    suspend fun onMessageAction(type: RemoteStatusData, id: String, action: ButtonAction)

    /** Forgets the launches and the messages shown (the user signed out). */
    fun reset()
}
