package stb.remote

import android.os.Build
import org.slf4j.LoggerFactory
import remotecontrol.RemoteControlCommand.Key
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
         * Maps each Key to the key code sent in the `Press` array.
         */
        private val commandKeyCodes: HashMap<Key, Int> = hashMapOf(
            Key.VOLUME_MORE to 308,
            Key.VOLUME_LESS to 307,
            Key.CHANNEL_UP to 290,
            Key.CHANNEL_DOWN to 291,
            Key.HOME to 292,
            Key.BACK to 27,
            Key.POWER to 303,
            Key.FORWARD to 305,
            Key.BACKWARD to 304,
            Key.PLAY_PAUSE to 306,
            Key.STOP to 19,
            Key.OPTION to 301,
            Key.RECORD to 309,
            Key.VOLUME_MUTE to 302,
            Key.GO_UP to 297,
            Key.GO_LEFT to 293,
            Key.GO_RIGHT to 222,
            Key.GO_DOWN to 294,
            Key.OK to 13,
            Key.KEYBOARD_0 to 48,
            Key.KEYBOARD_1 to 49,
            Key.KEYBOARD_2 to 50,
            Key.KEYBOARD_3 to 51,
            Key.KEYBOARD_4 to 52,
            Key.KEYBOARD_5 to 53,
            Key.KEYBOARD_6 to 54,
            Key.KEYBOARD_7 to 55,
            Key.KEYBOARD_8 to 56,
            Key.KEYBOARD_9 to 57,
            Key.DELETE to 8,
        )
    }

    // -- Public builders -----------------------------------------------------

    /**
     * Builds a complete button press payload:
     * `{"Params":{"Action":"ButtonEvent", ... "Press":[keycode]}}`
     */
    fun buildButtonPress(cmd: Key): String? {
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
