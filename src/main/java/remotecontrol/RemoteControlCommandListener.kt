package remotecontrol

import app.remotecontrol2.ConnectionStatus

/**
 * What a connection to a set-top box reports: failures, a change of the box's state (power), and
 * the status of the connection.
 */
interface RemoteControlCommandListener {
    fun onConnectionError(remoteControlModel: RemoteControlModel, errorMessage: String)
    fun onCommandError(remoteControlModel: RemoteControlModel, command: RemoteControlCommand.Key)
    fun onModelUpdated(remoteControlModel: RemoteControlModel)
    fun onConnectionStatusChanged(externalConnectionStatus: ConnectionStatus)
}
