/*
 * Turns JSON text from the remote into a notification string or a CommandResponse, and reads a
 * power state from a response's data object. For malformed text, the error is logged under the
 * "Stb7" tag and the method returns null.
 */
package stb.remote

import app.remote.command.CommandResponse
import app.remote.command.PowerStatus
import app.remote.log.RemoteEventLogger
import org.slf4j.LoggerFactory
import org.json.JSONException
import org.json.JSONObject

class RemoteMessageParser {

    companion object {
        private val log = LoggerFactory.getLogger(RemoteMessageParser::class.java)
    }

    fun extractNotification(notification: String): String? {
        try {
            val raw = JSONObject(notification).getString("Notification")
            return raw.toString()
        } catch (e: JSONException) {
            RemoteEventLogger.logNotifResponseParseError("Stb7", e.message)
            return null
        }
    }

    fun parseCommandResponse(commandResponse: String): CommandResponse? {
        try {
            val json = JSONObject(commandResponse)
            // Any missing string field throws into the catch. A missing Data field becomes an
            // empty object.
            return CommandResponse(
                remoteResponseCode = json.getString("RemoteResponseCode"),
                action = json.getString("Action"),
                deviceId = json.getString("DeviceId"),
                data = json.optJSONObject("Data") ?: JSONObject(),
            )
        } catch (e: JSONException) {
            RemoteEventLogger.logResponseParseError("Stb7", e.message)
            return null
        }
    }

    fun parseStatus(getStatusData: JSONObject): PowerStatus {
        // get throws JSONException when the key is absent, and this method does not catch it.
        val currentApp = getStatusData.get("CurrentApplication")
        val isOn =
            if (currentApp is String) {
                // Only the exact string "En Veille" means off. A non-string value counts as on.
                currentApp != "En Veille"
            } else {
                true
            }
        return PowerStatus(isOn)
    }
}
