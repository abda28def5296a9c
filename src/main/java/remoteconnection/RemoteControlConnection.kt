package remoteconnection

import android.os.Handler
import app.remotecontrol2.StbType
import okhttp3.OkHttpClient
import remotecontrol.RemoteControl
import remotecontrol.RemoteControlClient
import remotecontrol.RemoteControlCommand
import remotecontrol.RemoteControlCommandListener
import remotecontrol.RemoteControlController
import remotecontrol.RemoteControlModel

/**
 * The remote control service's connection to the chosen set-top box, in the protocol of its type:
 * the socket client for the EVO box, the websocket controller for the others. Connecting, keys and
 * disconnecting all run in order on [handler]'s thread, since connecting blocks while the box
 * answers.
 */
class RemoteControlConnection(
    private val listener: RemoteControlCommandListener,
    private val handler: Handler,
    private val okHttpClient: OkHttpClient,
    private val deviceId: String,
    private val deviceName: String,
) {

    private var remoteControl: RemoteControl? = null

    fun connect(remoteControlModel: RemoteControlModel) {
        handler.post {
            remoteControl?.disconnect()
            remoteControl = create(remoteControlModel).also { it.connect() }
        }
    }

    fun send(command: RemoteControlCommand) {
        handler.post { remoteControl?.sendCommand(command) }
    }

    fun disconnect() {
        handler.post {
            remoteControl?.disconnect()
            remoteControl = null
        }
    }

    private fun create(remoteControlModel: RemoteControlModel): RemoteControl =
        when (remoteControlModel.stbType) {
            StbType.EVO -> RemoteControlClient(remoteControlModel, handler, listener)
            else -> RemoteControlController(remoteControlModel, okHttpClient, listener, deviceId, deviceName)
        }
}
