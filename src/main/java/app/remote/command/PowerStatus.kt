package app.remote.command

/**
 * Power state of a set-top box read from its status reply: on, or in standby.
 */
class PowerStatus(private val isOn: Boolean) {
    fun active(): Boolean = isOn
}
