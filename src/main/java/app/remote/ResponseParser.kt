/*
 * Reads JSON strings sent back by the box. A notification yields its "Notification" text, and a
 * command response becomes a CommandResponse. A status data object becomes a PowerStatus. The
 * first two catch JSONException, report its message through RemoteEventLogger and return null,
 * while parsePowerStatus lets the exception reach its caller.
 */
package app.remote

import app.remote.command.CommandResponse
import app.remote.command.PowerStatus
import app.remote.log.RemoteEventLogger
import org.slf4j.LoggerFactory
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses Labox responses and notifications.
 */
class ResponseParser {

    fun parseNotification(notification: String): String? {
        return try {
            val json = JSONObject(notification)
            json.getString("Notification")
        } catch (ex: JSONException) {
            RemoteEventLogger.logNotifResponseParseError(
                boxName = "Labox",
                obfuscatedString = ex.message
            )
            null
        }
    }

    fun parseCommandResponse(commandResponse: String): CommandResponse? {
        return try {
            val json = JSONObject(commandResponse)
            // All three string fields are required, so if any one is missing the whole response is
            // rejected.
            val responseCode = json.getString("RemoteResponseCode")
            val action = json.getString("Action")
            val deviceId = json.getString("DeviceId")
            // "Data" is optional, and a missing or non-object value becomes an empty object, so
            // CommandResponse never receives null.
            val data = json.optJSONObject("Data") ?: JSONObject()
            CommandResponse(responseCode, action, deviceId, data)
        } catch (ex: JSONException) {
            RemoteEventLogger.logResponseParseError(
                boxName = "Labox",
                obfuscatedString = ex.message
            )
            null
        }
    }

    @Throws(JSONException::class)
    fun parsePowerStatus(getStatusData: JSONObject): PowerStatus {
        val currentApplication = getStatusData.get("CurrentApplication")
        // Any value other than exactly "En Veille" counts as powered on. A missing key throws from
        // get.
        val isPoweredOn = currentApplication != "En Veille"
        return PowerStatus(isPoweredOn)
    }

    companion object {
        private val logger = LoggerFactory.getLogger(ResponseParser::class.java)
    }
}
