/*
 * Builds a PlayerRemoteView with channels 5, 15 and 105, clicks its digit buttons and collects the
 * channels its listener reports. The paused main looper is advanced by exact amounts to drive the
 * keypad's two-second timer. No real time passes, so each boundary, such as 1,999 ms against 2,000
 * ms, is hit exactly.
 */
package app.content

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.base.ResourceIdsGroupW
import com.dalrera.android.tv.live.model.Channel
import com.welvelia.android.gen8.core.app.widget.PlayerRemoteView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The player's channel keypad: digits typed make a channel number, the channel is chosen two
 * seconds after the last key, a fourth key starts a new number, and a number with a zero inside
 * (105) stays whole.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PlayerRemoteKeypadTest {

    /**
     * Ordered by digit, so keys[d] is the button for digit d.
     */
    private val keys = listOf(
        ResourceIdsGroupW.remote_button_0, ResourceIdsGroupW.remote_button_1, ResourceIdsGroupW.remote_button_2,
        ResourceIdsGroupW.remote_button_3, ResourceIdsGroupW.remote_button_4, ResourceIdsGroupW.remote_button_5,
        ResourceIdsGroupW.remote_button_6, ResourceIdsGroupW.remote_button_7, ResourceIdsGroupW.remote_button_8,
        ResourceIdsGroupW.remote_button_9,
    )

    /**
     * Only the number and title vary; the ids are derived from the number, so each channel is
     * distinct.
     */
    private fun channel(number: Int, title: String) = Channel(
        "id-$number", "epg-$number", "svc-$number", true, false, false, false, null, false, false, null, false, null,
        false, true, title, null, number, emptyList(), emptyList(), null, emptyList(), false, null, null, false, false, false,
    )

    private fun keypad(selected: MutableList<Channel>) = PlayerRemoteView(RuntimeEnvironment.getApplication()).apply {
        channels = listOf(channel(5, "Five"), channel(15, "Fifteen"), channel(105, "One hundred and five"))
        playerRemoteListener = PlayerRemoteView.PlayerRemoteListener { selected += it }
    }

    /**
     * Each digit is a real click on its button, in the order given.
     */
    private fun PlayerRemoteView.type(vararg digits: Int) = digits.forEach { findViewById<Button>(keys[it])!!.performClick() }

    private fun PlayerRemoteView.shownNumber() = findViewById<TextView>(ResourceIdsGroupW.remote_channel_number)!!.text.toString()

    /**
     * Advances the paused main looper's clock and runs every task that falls due in that time.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun theChannelTypedIsChosenTwoSecondsAfterTheLastKey() {
        val selected = mutableListOf<Channel>()
        val keypad = keypad(selected)

        keypad.type(1, 0, 5)
        assertEquals("105", keypad.shownNumber())
        // At 1,999 ms after the last key nothing is chosen. One more millisecond reaches the two
        // seconds, selects 105 and hides the keypad.
        idle(1_999)
        assertEquals(emptyList<Channel>(), selected)
        idle(1)
        assertEquals(listOf(105), selected.map { it.number })
        assertEquals(View.GONE, keypad.visibility)
    }

    @Test
    fun aFourthKeyStartsANewNumberAndALeadingZeroIsDropped() {
        val selected = mutableListOf<Channel>()
        val keypad = keypad(selected)

        keypad.type(1, 2, 3, 0)
        // After 1, 2 and 3, the fourth key, 0, starts a new number. Typing 5 then shows 5, not 05,
        // and two seconds later channel 5 is chosen rather than 15.
        assertEquals("0", keypad.shownNumber())
        keypad.type(5)
        assertEquals("5", keypad.shownNumber())
        idle(2_000)
        assertEquals(listOf(5), selected.map { it.number })
    }

    @Test
    fun aNumberNoChannelHoldsIsDropped() {
        val selected = mutableListOf<Channel>()
        val keypad = keypad(selected)

        keypad.type(9, 9)
        assertEquals("99", keypad.shownNumber())
        // No channel has number 99, so nothing is reported. Unlike after a selection, the keypad
        // stays visible.
        idle(2_000)
        assertNull(selected.firstOrNull())
        // The digits are cleared: the keypad shows the current channel again (none set here).
        assertEquals("", keypad.shownNumber())
        assertEquals(View.VISIBLE, keypad.visibility)
    }
}
