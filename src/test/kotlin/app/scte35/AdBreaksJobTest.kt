package app.scte35

import android.view.View
import android.widget.TextView
import app.records.RecordsScreenEnv
import app.records.RecordsScreenEnv.app
import app.start.Screens
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * Job: no fast-forward over ads. Channel One keeps its recordings' SCTE-35 ad breaks (its "aff"
 * for recordings); Alice records 20 seconds of its Morning Show, whose stream from the media
 * stand-in signals an ad break from 4 to 8 seconds. Played from its detail, opened from the
 * records screen, a 10-second skip forward from the start, over the break, lands at the break's
 * start (the anti-fast-forward manager of the player moves it back there); played, the break shows
 * the ad overlay and refuses a skip, and at its end playback goes on where the skip asked.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AdBreaksJobTest {

    @Test
    fun aSkipForwardOverAnAdBreakOfARecordingPlaysTheBreakThenGoesOnWhereAsked() {
        val (fip) = RecordsScreenEnv.openTheRecordedMorningShow(seconds = 20)
        val player = app.sessionManager.playbackManager
        assertTrue(RecordsScreenEnv.waitUntil { player.duration == 16_000L })

        // Paused at the start, a 10-second skip forward (over the break) lands at the break's start.
        fip.findViewById<View>(R.id.player_top_end_icon)!!.performClick()
        Screens.settle(Duration.ofSeconds(1))
        val paused = player.position
        val skip = fip.findViewById<View>(R.id.player_subtitle_button)!!
        skip.performClick()
        Screens.settle(Duration.ofSeconds(1))
        assertEquals(4_000L, player.position)

        // Played, the break shows the ad overlay (its time left) and refuses a skip.
        fip.findViewById<View>(R.id.player_top_start_icon)!!.performClick()
        val overlay = fip.findViewById<TextView>(R.id.player_error_text)!!
        assertTrue(RecordsScreenEnv.waitUntil { overlay.text.startsWith("Ad: ") })
        skip.performClick()
        assertTrue(player.position in 4_000L until 8_000L)
        // At its end, playback goes on where the skip asked (10 s past the pause).
        assertTrue(RecordsScreenEnv.waitUntil { player.position !in 4_000L..8_000L })
        assertTrue("$paused ${player.position}", player.position in paused + 10_000L until paused + 12_000L)
    }
}
