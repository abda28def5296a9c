package stb.remote

import android.os.Build
import org.slf4j.LoggerFactory
import remotecontrol.RemoteControlCommand.Key as RemoteControlCommand
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Constructs JSON command payloads for the STB remote control.
 *
 * All successful builders return the complete JSON string.
 * Returns null on any build error.
 */
class RemoteCommandBuilder(private val deviceId: String) {

    companion object {
        private val log = LoggerFactory.getLogger(RemoteCommandBuilder::class.java)

        /**
         * Maps each RemoteControlCommand to the key code sent in the `Press` array.
         */
        private val commandKeyCodes: HashMap<RemoteControlCommand, Int> = hashMapOf(
            RemoteControlCommand.VOLUME_MORE to 308,
            RemoteControlCommand.VOLUME_LESS to 307,
            RemoteControlCommand.CHANNEL_UP to 290,
            RemoteControlCommand.CHANNEL_DOWN to 291,
            RemoteControlCommand.HOME to 292,
            RemoteControlCommand.BACK to 27,
            RemoteControlCommand.POWER to 303,
            RemoteControlCommand.FORWARD to 305,
            RemoteControlCommand.BACKWARD to 304,
            RemoteControlCommand.PLAY_PAUSE to 306,
            RemoteControlCommand.STOP to 19,
            RemoteControlCommand.OPTION to 301,
            RemoteControlCommand.RECORD to 309,
            RemoteControlCommand.VOLUME_MUTE to 302,
            RemoteControlCommand.GO_UP to 297,
            RemoteControlCommand.GO_LEFT to 293,
            RemoteControlCommand.GO_RIGHT to 222,
            RemoteControlCommand.GO_DOWN to 294,
            RemoteControlCommand.OK to 13,
            RemoteControlCommand.KEYBOARD_0 to 48,
            RemoteControlCommand.KEYBOARD_1 to 49,
            RemoteControlCommand.KEYBOARD_2 to 50,
            RemoteControlCommand.KEYBOARD_3 to 51,
            RemoteControlCommand.KEYBOARD_4 to 52,
            RemoteControlCommand.KEYBOARD_5 to 53,
            RemoteControlCommand.KEYBOARD_6 to 54,
            RemoteControlCommand.KEYBOARD_7 to 55,
            RemoteControlCommand.KEYBOARD_8 to 56,
            RemoteControlCommand.KEYBOARD_9 to 57,
            RemoteControlCommand.DELETE to 8,
        )
    }

    // -- Public builders -----------------------------------------------------

    /**
     * Builds a complete button press payload:
     * `{"Params":{"Action":"ButtonEvent", ... "Press":[keycode]}}`
     */
    fun buildButtonPress(cmd: RemoteControlCommand): String? {
        // Commands without an entry in commandKeyCodes yield null rather than a payload.
        val code = commandKeyCodes[cmd] ?: return null
        return try {
            // Press always carries exactly one key code per payload.
            val press = JSONArray().apply { put(code) }
            val params = buildEnvelope("ButtonEvent").apply { put("Press", press) }
            // For OK this gives {"Params":{"Action":"ButtonEvent",...,"Press":[13]}}; any
            // JSONException yields null instead of propagating.
            JSONObject().put("Params", params).toString()
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * Builds a `GetSessionsStatus` request payload.
     */
    fun buildGetSessionsStatus(): String? {
        return try {
            // Carries only the envelope fields; no action-specific parameters are added.
            val params = buildEnvelope("GetSessionsStatus")
            JSONObject().put("Params", params).toString()
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * Builds a `GetVersions` request payload.
     */
    fun buildGetVersions(deviceName: String): String? {
        return try {
            val params = buildEnvelope("GetVersions")
            JSONObject().put("Params", params).toString()
        } catch (e: JSONException) {
            null
        }
    }

    // -- Private helpers ----------------------------------------------------

    /**
     * Constructs the common `Params` envelope with Action, Token, DeviceModel,
     * DeviceSoftVersion, and DeviceId fields.
     */
    private fun buildEnvelope(action: String): JSONObject {
        // Manufacturer and model joined by one space, e.g. "<manufacturer> <model>".
        val model = Build.MANUFACTURER + " " + Build.MODEL
        // For SDK_INT 34 this becomes "SDK34".
        val sdkVersion = "SDK" + Build.VERSION.SDK_INT
        return JSONObject().apply {
            put("Action", action)
            // Every payload carries the fixed token "LAN".
            put("Token", "LAN")
            put("DeviceModel", model)
            put("DeviceSoftVersion", sdkVersion)
            // deviceId comes from the constructor, so every payload from one builder carries the
            // same id.
            put("DeviceId", deviceId)
        }
    }
}
