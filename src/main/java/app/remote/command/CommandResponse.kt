/*
 * Holds one parsed remote reply: result code, action, device id and JSON payload.
 */
package app.remote.command

import org.json.JSONObject

data class CommandResponse(
    var remoteResponseCode: String,
    var action: String,
    var deviceId: String,
    var data: JSONObject
)
