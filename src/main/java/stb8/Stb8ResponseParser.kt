package stb8

import app.remote.command.CommandResponse
import app.remote.command.PowerStatus
import app.remote.log.RemoteEventLogger
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the replies and notifications of an STB8 box: a reply names its action, the device it
 * answers and its data; the box notifies each change of its power state.
 */
class Stb8ResponseParser {

    /** The power state a "powerStatus" notification gives (true: on); null for any other. */
    fun parseNotification(notification: String): Boolean? = try {
        val json = JSONObject(notification)
        if (json.optString("notification") == "powerStatus") {
            !json.getJSONObject("data").getBoolean("standby")
        } else {
            null
        }
    } catch (e: JSONException) {
        RemoteEventLogger.logNotifResponseParseError("Stb8", e.message)
        null
    }

    fun parseCommandResponse(commandResponse: String): CommandResponse? = try {
        val json = JSONObject(commandResponse)
        CommandResponse(
            json.getString("responseCode"),
            json.getString("action"),
            json.getString("deviceId"),
            json.optJSONObject("data") ?: JSONObject(),
        )
    } catch (e: JSONException) {
        RemoteEventLogger.logResponseParseError("Stb8", e.message)
        null
    }

    @Throws(JSONException::class)
    fun parseStatus(data: JSONObject): PowerStatus = PowerStatus(!data.getBoolean("standby"))
}
