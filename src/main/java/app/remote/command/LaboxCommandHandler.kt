/*
 * Turns key presses and setup requests into Labox command strings and applies the device's replies
 * to a shared RemoteControlModel. Notifications only trigger the caller's updateStatus callback.
 * Command responses pass a result-code check and a device-id check before a sessions-status reply
 * may change the power flag and notify the listener.
 */
package app.remote.command

import app.remote.RemoteCommandBuilder
import app.remote.ResponseParser
import app.remote.log.RemoteEventLogger
import org.slf4j.LoggerFactory
import remotecontrol.RemoteControlModel
import org.json.JSONException
import remotecontrol.RemoteControlCommand
import remotecontrol.RemoteControlCommandListener

/**
 * Command handler for Labox devices.
 */
class LaboxCommandHandler(
    private val deviceId: String,
    private val deviceName: String,
) : RemoteCommandHandler() {
    companion object {
        private val LOG = LoggerFactory.getLogger(LaboxCommandHandler::class.java)
    }

    private val commandBuilder = RemoteCommandBuilder(deviceId)
    private val responseParser = ResponseParser()

    override fun buildCommand(cmd: RemoteControlCommand.Key): String? {
        return commandBuilder.buttonPressCommand(cmd)
    }

    override fun getInitPayload(): String? {
        return commandBuilder.getSessionsStatusCommand()
    }

    override fun getDeviceInfo(): String? {
        return commandBuilder.getVersionsCommand(deviceName)
    }

    override fun handleNotification(
        notification: String,
        remoteControlModel: RemoteControlModel,
        remoteControlCommandListener: RemoteControlCommandListener,
        updateStatus: () -> Unit,
    ) {
        val action = responseParser.parseNotification(notification)
        // Any other notification value is ignored, and the model is left untouched.
        if (action == "StatusUpdate") {
            updateStatus()
        }
    }

    @Throws(JSONException::class)
    override fun handleCommandResponse(
        commandResponse: String,
        remoteControlModel: RemoteControlModel,
        remoteControlCommandListener: RemoteControlCommandListener,
    ) {
        val response = responseParser.parseCommandResponse(commandResponse)
        if (response == null) {
            return
        }

        // KO replies are logged with the whole response before the device check, so failures from
        // any device are recorded, and the model is never changed.
        if (response.remoteResponseCode == "KO") {
            RemoteEventLogger.logCommandResponse("Labox", response.remoteResponseCode, response.toString())
            return
        }

        // Replies for other devices are dropped without being logged.
        if (response.deviceId != deviceId) {
            // Command response is for a different device
            return
        }

        RemoteEventLogger.logCommandResponse("Labox", response.remoteResponseCode, response.action)
        // Actions not listed here, ButtonEvent included, end after the log entry above.
        when (response.action) {
            "GetSessionsStatus" -> {
                val status = responseParser.parsePowerStatus(response.data)
                // The listener fires only on a real change. With isPowerOn true, active() true
                // does nothing, while active() false sets the flag to false and calls
                // onModelUpdated once.
                if (remoteControlModel.isPowerOn != status.active()) {
                    remoteControlModel.isPowerOn = status.active()
                    remoteControlCommandListener.onModelUpdated(remoteControlModel)
                }
            }
            "ButtonEvent" -> {
                // No action needed
            }
        }
    }
}
