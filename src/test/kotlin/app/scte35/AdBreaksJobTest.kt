package app.scte35

import android.view.View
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
 * start (the anti-fast-forward manager of the player moves it back there).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AdBreaksJobTest {

    @Test
    fun aSkipForwardOverAnAdBreakOfARecordingLandsAtTheBreakStart() {
        val (fip) = RecordsScreenEnv.openTheRecordedMorningShow(seconds = 20)
        val player = app.sessionManager.playbackManager
        assertTrue(RecordsScreenEnv.waitUntil { player.duration == 16_000L })

        // Paused at the start, a 10-second skip forward (over the break) lands at the break's start.
        fip.findViewById<View>(R.id.player_top_end_icon)!!.performClick()
        Screens.settle(Duration.ofSeconds(1))
        fip.findViewById<View>(R.id.player_subtitle_button)!!.performClick()
        Screens.settle(Duration.ofSeconds(1))
        assertEquals(4_000L, player.position)
    }
}
