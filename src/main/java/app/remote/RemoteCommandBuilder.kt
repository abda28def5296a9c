/*
 * Turns remote-control keys and status queries into JSON command strings. Each public method gets
 * a params object from buildEnvelope, adds any fields its action needs, and wraps it under a
 * top-level "Params" key. The params object carries the action name, the fixed token "LAN", the
 * Android device's model and SDK level, and the deviceId passed to the constructor. Key presses
 * are looked up in one KeyCodeMap held by the companion. A JSONException makes a method return
 * null instead of throwing.
 */
package app.remote

import org.slf4j.LoggerFactory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import remotecontrol.RemoteControlCommand.Key

/**
 * Builds the JSON payloads of the remote-control commands.
 */
class RemoteCommandBuilder(private val deviceId: String) {

    /**
     * Maps each Key to the integer code sent in the "Press" array. A Key with no entry here makes
     * buttonPressCommand return null.
     */
    private class KeyCodeMap : HashMap<Key, Int>() {
        init {
            put(Key.VOLUME_MORE, 63234)
            put(Key.VOLUME_LESS, 63235)
            put(Key.CHANNEL_UP, 63237)
            put(Key.CHANNEL_DOWN, 63236)
            put(Key.HOME, 63270)
            put(Key.BACK, 63271)
            put(Key.POWER, 63232)
            put(Key.FORWARD, 63244)
            put(Key.BACKWARD, 63243)
            put(Key.PLAY_PAUSE, 63241)
            put(Key.STOP, 63238)
            put(Key.OPTION, 63273)
            put(Key.RECORD, 63242)
            put(Key.VOLUME_MUTE, 63233)
            put(Key.GO_UP, 38)
            put(Key.GO_LEFT, 37)
            put(Key.GO_RIGHT, 39)
            put(Key.GO_DOWN, 40)
            put(Key.OK, 13)
            put(Key.KEYBOARD_0, 48)
            put(Key.KEYBOARD_1, 49)
            put(Key.KEYBOARD_2, 50)
            put(Key.KEYBOARD_3, 51)
            put(Key.KEYBOARD_4, 52)
            put(Key.KEYBOARD_5, 53)
            put(Key.KEYBOARD_6, 54)
            put(Key.KEYBOARD_7, 55)
            put(Key.KEYBOARD_8, 56)
            put(Key.KEYBOARD_9, 57)
            put(Key.DELETE, 8)
        }
    }

    @Throws(JSONException::class)
    private fun buildEnvelope(action: String): JSONObject {
        // The SDK level is put after the letter prefix, so level 33 yields "SDK33". The model
        // string joins manufacturer and model with one space.
        val softVersion = "SDK${android.os.Build.VERSION.SDK_INT}"
        val deviceModel = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"

        val params = JSONObject().apply {
            put("Action", action)
            put("Token", "LAN")
            put("DeviceModel", deviceModel)
            put("DeviceSoftVersion", softVersion)
            put("DeviceId", deviceId)
        }

        return params
    }

    fun buttonPressCommand(cmd: Key): String? {
        // An unmapped key returns null before any JSON is built.
        val index: Int = KEY_CODES[cmd] ?: return null;
        return try {
            // The code goes into a one-element array, so Key.OK produces "Press":[13] inside
            // params.
            val press = JSONArray().apply { put(index) }

            val params = buildEnvelope("ButtonEvent").apply {
                put("Press", press)
            }

            JSONObject().apply {
                put("Params", params)
            }.toString()
        } catch (ex: JSONException) {
            null
        }
    }

    fun getSessionsStatusCommand(): String? {
        return try {
            val params = buildEnvelope("GetSessionsStatus")

            JSONObject().apply {
                put("Params", params)
            }.toString()
        } catch (ex: JSONException) {
            null
        }
    }

    fun getVersionsCommand(deviceName: String): String? {
        return try {
            val params = buildEnvelope("GetVersions")

            JSONObject().apply {
                put("Params", params)
            }.toString()
        } catch (ex: JSONException) {
            null
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(RemoteCommandBuilder::class.java)

        /**
         * A single map instance is shared by all builders and filled once, when the companion is
         * initialized.
         */
        private val KEY_CODES = KeyCodeMap()
    }
}
