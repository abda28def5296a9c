package remotecontrol

import app.remotecontrol2.StbType

/**
 * A set-top box found on the home network, as the remote screens list it and the remote control
 * service drives it: its name, type and address, the state of the connection to it, and whether it
 * is powered on (out of standby) as the box last reported. Two models are the same box when name,
 * type and address match, whatever their state.
 */
data class RemoteControlModel(
    val name: String,
    val stbType: StbType,
    val ipAddress: String,
) {

    enum class State {
        DISCOVERED,
        CONNECTING,
        CONNECTED,
        ERROR,
    }

    @Volatile
    var state: State = State.DISCOVERED

    @Volatile
    var isPowerOn: Boolean = false

    /** The remote's keys may be sent: the connection to the box is up. */
    val isControllable: Boolean
        get() = state == State.CONNECTED

    /** The box answers its keys: connected and out of standby. */
    val isAvailable: Boolean
        get() = isControllable && isPowerOn
}
