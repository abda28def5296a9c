/*
 * Maps key presses and setup requests to STB7 command strings through a RemoteCommandBuilder and
 * reads replies with a RemoteMessageParser. A StatusUpdate notification only calls the caller's
 * updateStatus. A command response must be non-null, not KO and for this deviceId before a
 * GetSessionsStatus reply can update the shared model's power flag.
 */
package app.remote.command

import app.remote.log.RemoteEventLogger
import org.slf4j.LoggerFactory
import remotecontrol.RemoteControlModel
import org.json.JSONException
import remotecontrol.RemoteControlCommand
import remotecontrol.RemoteControlCommandListener
import stb.remote.RemoteCommandBuilder
import stb.remote.RemoteMessageParser

/**
 * Command handler for STB7 devices.
 */
class Stb7CommandHandler(
    private val deviceId: String,
    private val deviceName: String,
) : RemoteCommandHandler() {
    companion object {
        private val LOG = LoggerFactory.getLogger(Stb7CommandHandler::class.java)
    }

    /**
     * A single builder bound to deviceId serves buildCommand, getInitPayload and getDeviceInfo.
     */
    private val commandBuilder = RemoteCommandBuilder(deviceId)
    private val responseParser = RemoteMessageParser()

    override fun buildCommand(cmd: RemoteControlCommand.Key): String? {
        return commandBuilder.buildButtonPress(cmd)
    }

    override fun getInitPayload(): String? {
        return commandBuilder.buildGetSessionsStatus()
    }

    override fun getDeviceInfo(): String? {
        return commandBuilder.buildGetVersions(deviceName)
    }

    override fun handleNotification(
        notification: String,
        remoteControlModel: RemoteControlModel,
        remoteControlCommandListener: RemoteControlCommandListener,
        updateStatus: () -> Unit,
    ) {
        val action = responseParser.extractNotification(notification)
        // Notifications never touch the model directly here. Any value other than StatusUpdate is
        // dropped.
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

        // The KO check runs first, so a failed reply is logged in full whatever its device id, and
        // processing stops.
        if (response.remoteResponseCode == "KO") {
            RemoteEventLogger.logCommandResponse("Stb7", response.remoteResponseCode, response.toString())
            return
        }

        // Only after this filter are non-KO replies logged, so other devices' successes leave no
        // trace.
        if (response.deviceId != this.deviceId) {
            // Command response is for a different device
            return
        }

        RemoteEventLogger.logCommandResponse("Stb7", response.remoteResponseCode, response.action)
        // Action names are matched exactly. Anything other than GetSessionsStatus changes nothing
        // beyond the log.
        when (response.action) {
            "GetSessionsStatus" -> {
                val status = responseParser.parseStatus(response.data)
                // Comparing first avoids redundant callbacks. If the flag already equals active(),
                // onModelUpdated is not called.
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
