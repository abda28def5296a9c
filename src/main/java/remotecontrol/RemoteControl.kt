package remotecontrol

/**
 * A connection to one set-top box in the protocol of its type (socket for the EVO box, websockets
 * for the others).
 */
interface RemoteControl {
    fun connect()
    fun disconnect()
    fun sendCommand(command: RemoteControlCommand)
}
