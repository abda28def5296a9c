/*
 * Builds STB8 command strings with Stb8CommandBuilder and applies Stb8ResponseParser results to a
 * shared RemoteControlModel. Unlike the other handlers shown, a notification here sets the power
 * flag itself rather than calling updateStatus. Command responses go through the same KO,
 * device-id and action checks, and a getStatus reply may change the power flag and notify the
 * listener.
 */
package app.remote.command

import app.remote.log.RemoteEventLogger
import org.slf4j.LoggerFactory
import remotecontrol.RemoteControlModel
import org.json.JSONException
import remotecontrol.RemoteControlCommand
import remotecontrol.RemoteControlCommandListener
import stb8.Stb8CommandBuilder
import stb8.Stb8ResponseParser

/**
 * Command handler for STB8 devices.
 */
class Stb8CommandHandler(
    private val deviceId: String,
    private val deviceName: String,
) : RemoteCommandHandler() {
    companion object {
        private val LOG = LoggerFactory.getLogger(Stb8CommandHandler::class.java)
    }

    private val commandBuilder = Stb8CommandBuilder(deviceId)
    private val responseParser = Stb8ResponseParser()

    override fun buildCommand(cmd: RemoteControlCommand.Key): String? {
        return commandBuilder.buildButtonPress(cmd)
    }

    /**
     * Declared as a non-null String, unlike the nullable return in the base signature used by the
     * other handlers.
     */
    override fun getInitPayload(): String {
        return commandBuilder.buildGetStatus()
    }

    override fun getDeviceInfo(): String {
        return commandBuilder.buildGetVersions(deviceName)
    }

    override fun handleNotification(
        notification: String,
        remoteControlModel: RemoteControlModel,
        remoteControlCommandListener: RemoteControlCommandListener,
        updateStatus: () -> Unit,
    ) {
        val value = responseParser.parseNotification(notification)
        // A null parse result means no power value, and nothing happens. Any non-null value is
        // written and the listener is notified even when the flag already had that value, so
        // repeated notifications give repeated onModelUpdated calls.
        if (value != null) {
            remoteControlModel.isPowerOn = value
            remoteControlCommandListener.onModelUpdated(remoteControlModel)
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

        // A failed reply is logged with its full text and stops processing before the device id is
        // checked.
        if (response.remoteResponseCode == "KO") {
            RemoteEventLogger.logCommandResponse("Stb8", response.remoteResponseCode, response.toString())
            return
        }

        // Replies for another device stop here without a log entry.
        if (response.deviceId != this.deviceId) {
            // Command response is for a different device
            return
        }

        RemoteEventLogger.logCommandResponse("Stb8", response.remoteResponseCode, response.action)
        // Matching is exact and case-sensitive, so the action names must be lower camel case, as
        // in getStatus. A reply named GetSessionsStatus would do nothing here.
        when (response.action) {
            "getStatus" -> {
                val status = responseParser.parseStatus(response.data)
                // The listener is notified only when active() differs from the current flag.
                if (remoteControlModel.isPowerOn != status.active()) {
                    remoteControlModel.isPowerOn = status.active()
                    remoteControlCommandListener.onModelUpdated(remoteControlModel)
                }
            }
            "buttonEvent" -> {
                // No action needed
            }
        }
    }
}
