package stb8

import android.os.Build
import android.view.KeyEvent
import org.json.JSONArray
import org.json.JSONObject
import remotecontrol.RemoteControlCommand.Key

/**
 * Builds the JSON payloads sent to an STB8 box. Its actions are named in lowerCamelCase and its
 * keys are the Android key codes (it has no options, delete or record key); every payload carries
 * this device's id under "params".
 */
class Stb8CommandBuilder(private val deviceId: String) {

    /** The key press of [key], or null when the box has no such key. */
    fun buildButtonPress(key: Key): String? {
        val code = KEY_CODES[key] ?: return null
        return JSONObject().put("params", envelope("buttonEvent").put("press", JSONArray().put(code))).toString()
    }

    fun buildGetStatus(): String = JSONObject().put("params", envelope("getStatus")).toString()

    fun buildGetVersions(deviceName: String): String =
        JSONObject().put("params", envelope("getVersions").put("deviceName", deviceName)).toString()

    private fun envelope(action: String): JSONObject = JSONObject()
        .put("action", action)
        .put("token", "LAN")
        .put("deviceModel", "${Build.MANUFACTURER} ${Build.MODEL}")
        .put("deviceSoftVersion", "SDK${Build.VERSION.SDK_INT}")
        .put("deviceId", deviceId)

    companion object {
        private val KEY_CODES: Map<Key, Int> = mapOf(
            Key.GO_LEFT to KeyEvent.KEYCODE_DPAD_LEFT,
            Key.GO_UP to KeyEvent.KEYCODE_DPAD_UP,
            Key.GO_RIGHT to KeyEvent.KEYCODE_DPAD_RIGHT,
            Key.GO_DOWN to KeyEvent.KEYCODE_DPAD_DOWN,
            Key.OK to KeyEvent.KEYCODE_DPAD_CENTER,
            Key.BACK to KeyEvent.KEYCODE_BACK,
            Key.HOME to KeyEvent.KEYCODE_HOME,
            Key.POWER to KeyEvent.KEYCODE_POWER,
            Key.PLAY_PAUSE to KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            Key.BACKWARD to KeyEvent.KEYCODE_MEDIA_REWIND,
            Key.FORWARD to KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
            Key.STOP to KeyEvent.KEYCODE_MEDIA_STOP,
            Key.VOLUME_MORE to KeyEvent.KEYCODE_VOLUME_UP,
            Key.VOLUME_LESS to KeyEvent.KEYCODE_VOLUME_DOWN,
            Key.VOLUME_MUTE to KeyEvent.KEYCODE_VOLUME_MUTE,
            Key.CHANNEL_UP to KeyEvent.KEYCODE_CHANNEL_UP,
            Key.CHANNEL_DOWN to KeyEvent.KEYCODE_CHANNEL_DOWN,
            Key.KEYBOARD_0 to KeyEvent.KEYCODE_0,
            Key.KEYBOARD_1 to KeyEvent.KEYCODE_1,
            Key.KEYBOARD_2 to KeyEvent.KEYCODE_2,
            Key.KEYBOARD_3 to KeyEvent.KEYCODE_3,
            Key.KEYBOARD_4 to KeyEvent.KEYCODE_4,
            Key.KEYBOARD_5 to KeyEvent.KEYCODE_5,
            Key.KEYBOARD_6 to KeyEvent.KEYCODE_6,
            Key.KEYBOARD_7 to KeyEvent.KEYCODE_7,
            Key.KEYBOARD_8 to KeyEvent.KEYCODE_8,
            Key.KEYBOARD_9 to KeyEvent.KEYCODE_9,
        )
    }
}
