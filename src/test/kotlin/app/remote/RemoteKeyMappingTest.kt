/*
 * Each test builds commands for device "phone-1" with one box type's builder, parses the returned
 * JSON string and reads the first code of its press array. The STB7 and LaBox builders wrap their
 * fields in a capitalised "Params" object, which params() reads. The STB8 builder uses a lowercase
 * "params" object and returns null for keys its remote lacks. The same Key therefore maps to a
 * different code under each builder, as POWER does: 303, 63232 and the Android power key code.
 */
package app.remote

import android.app.Application
import android.view.KeyEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import remotecontrol.RemoteControlCommand.Key
import stb8.Stb8CommandBuilder

/**
 * The keys of the remote as each box type receives them: STB7 and LaBox codes in the "Press" of a
 * ButtonEvent, STB8 Android key codes under lowerCamelCase names; every payload names this device
 * and the "LAN" token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteKeyMappingTest {

    /**
     * The non-null assertion makes a builder that returns null fail here with a
     * NullPointerException rather than with an assertion.
     */
    private fun params(json: String?) = JSONObject(json!!).getJSONObject("Params")

    @Test
    fun stb7KeysAreTheBoxCodes() {
        // The name is qualified because there are two RemoteCommandBuilder classes, one in
        // stb.remote and one in this package.
        val builder = stb.remote.RemoteCommandBuilder("phone-1")

        val ok = params(builder.buildButtonPress(Key.OK))
        assertEquals("ButtonEvent", ok.getString("Action"))
        assertEquals("LAN", ok.getString("Token"))
        assertEquals("phone-1", ok.getString("DeviceId"))
        assertEquals(13, ok.getJSONArray("Press").getInt(0))
        assertEquals(303, params(builder.buildButtonPress(Key.POWER)).getJSONArray("Press").getInt(0))
        assertEquals(48, params(builder.buildButtonPress(Key.KEYBOARD_0)).getJSONArray("Press").getInt(0))
        assertEquals("GetSessionsStatus", params(builder.buildGetSessionsStatus()).getString("Action"))
    }

    @Test
    fun laboxKeysAreItsOwnCodes() {
        val builder = app.remote.RemoteCommandBuilder("phone-1")

        assertEquals(63232, params(builder.buttonPressCommand(Key.POWER)).getJSONArray("Press").getInt(0))
        assertEquals(39, params(builder.buttonPressCommand(Key.GO_RIGHT)).getJSONArray("Press").getInt(0))
        assertEquals(63237, params(builder.buttonPressCommand(Key.CHANNEL_UP)).getJSONArray("Press").getInt(0))
        assertEquals("GetVersions", params(builder.getVersionsCommand("Pixel")).getString("Action"))
    }

    @Test
    fun stb8KeysAreAndroidKeyCodesAndItsMissingKeysSendNothing() {
        val builder = Stb8CommandBuilder("phone-1")

        // STB8 commands are parsed directly, since their envelope key is lowercase "params" and
        // params() only reads "Params".
        val power = JSONObject(builder.buildButtonPress(Key.POWER)!!).getJSONObject("params")
        assertEquals("buttonEvent", power.getString("action"))
        assertEquals(KeyEvent.KEYCODE_POWER, power.getJSONArray("press").getInt(0))
        // The STB8 remote has no options, delete or record key.
        assertNull(builder.buildButtonPress(Key.OPTION))
        assertNull(builder.buildButtonPress(Key.RECORD))
        assertEquals("getStatus", JSONObject(builder.buildGetStatus()).getJSONObject("params").getString("action"))
    }
}
