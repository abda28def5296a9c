package app.remote.command

import org.json.JSONException
import remotecontrol.RemoteControlCommand
import remotecontrol.RemoteControlCommandListener
import remotecontrol.RemoteControlModel

/**
 * The protocol of one type of set-top box over the websocket channels: the payloads it sends (a
 * key press, the handshakes) and how it reads the box's replies and notifications.
 */
abstract class RemoteCommandHandler {

    /** The payload of a key press; null when the box has no such key. */
    abstract fun buildCommand(cmd: RemoteControlCommand.Key): String?

    /** The handshake sent on the command channel once connected (status request). */
    abstract fun getInitPayload(): String?

    /** The description of this device sent once connected. */
    abstract fun getDeviceInfo(): String?

    abstract fun handleNotification(
        message: String,
        remoteControlModel: RemoteControlModel,
        commandListener: RemoteControlCommandListener,
        stbDisconnected: () -> Unit,
    )

    @Throws(JSONException::class)
    abstract fun handleCommandResponse(
        message: String,
        remoteControlModel: RemoteControlModel,
        commandListener: RemoteControlCommandListener,
    )
}
