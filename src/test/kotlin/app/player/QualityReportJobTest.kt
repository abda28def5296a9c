package app.player

import android.os.Handler
import android.os.Looper
import app.playback2.PlayerListener
import app.playback2.YouboraConfig
import app.playback2.YouboraExoMediaPlayer
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job: playback quality and errors are reported (the player with the quality-report plugin, the
 * one the app's container builds when the report is on, to the reporting stand-in).
 */
@RunWith(RobolectricTestRunner::class)
class QualityReportJobTest {

    /**
     * "account-test" is the account code the start report's options must echo.
     */
    private class Session : YouboraConfig("account-test", false) {
        override fun getAdapterVersion() = "1.0"
        override fun getPlayerVersion() = "media3"
    }

    /**
     * Collects what the player passes to onError; the failing-stream case requires at least one
     * entry.
     */
    private val errors = mutableListOf<Exception>()

    /** The app's player callbacks (Gen8App.PlayerCallbacks). */
    private val callbacks = object : PlayerListener {
        // Only onError records anything; the other callbacks return fixed values.
        override fun onError(error: Exception) { errors += error }
        override fun getCurrentTitle(): String? = null
        override fun getSubtitle(): String? = "subtitle"
        override fun getAudioLabel(stream: MediaStream?): String? = "fr"
        override fun getCurrentId(): String? = "current"
        override fun isPlaying(): Boolean = false
        override fun getVideoLabel(stream: MediaStream?): String? = null
        override fun isAvailable(error: MediaPlayerError?): Boolean = true
        override fun getSubtitleLabel(stream: MediaStream?): String? = null
        override fun getBitrate(stream: MediaStream?): Double? = 0.0
        override fun getLanguage(stream: MediaStream?): String? = "fr"
    }

    @Before
    fun setUp() {
        // The reporting back end is shared through StandInApplication, so reports from an earlier
        // case would otherwise come first.
        PlayerTestEnv.reporting.reports.clear()
    }

    /**
     * A new player on a main-looper handler for each case; each case releases it.
     */
    private fun player() = YouboraExoMediaPlayer(
        PlayerTestEnv.context, Handler(Looper.getMainLooper()), PlayerTestEnv.Settings(), Session(), callbacks
    )

    @Test
    fun aViewIsReportedFromStartToStop() {
        val player = player()
        player.playMediaStream(PlayerTestEnv.vodStream("vod-film-1"), true)
        // A position past 500 ms shows that playback actually started before it is stopped.
        PlayerTestEnv.await("playback") { player.position > 500 }
        player.stop()
        player.release()
        // The stop report may arrive after release, so the test waits for it before reading the
        // events.
        PlayerTestEnv.await("the stop report") { "stop" in PlayerTestEnv.reporting.events() }

        val events = PlayerTestEnv.reporting.events()
        // The start report comes first, followed by joinTime.
        assertEquals(listOf("start", "joinTime"), events.take(2))
        // The first report is the start one; its options carry the account, media type and stream
        // URI.
        val start = PlayerTestEnv.reporting.reports.first().getAsJsonObject("options")
        assertEquals("account-test", start.get("accountCode").asString)
        assertEquals("VOD", start.get("mediaType").asString)
        assertEquals(PlayerTestEnv.streamUrl("vod-film-1"), start.get("streamUri").asString)
    }

    @Test
    fun aStreamThatFailsIsReportedAsAnError() {
        val player = player()
        // The media stand-in serves no such file: the load fails with an HTTP 404.
        val missing = MediaStream.builder().withUri(PlayerTestEnv.server.baseUrl + "/media/missing.mp4")
            .withType(MediaStream.StreamType.VOD).build()
        // The player is released only after the error report arrives, so that releasing does not
        // cut the report off.
        player.playMediaStream(missing, true)
        PlayerTestEnv.await("the error report") { "error" in PlayerTestEnv.reporting.events() }
        player.release()
        // Takes the first report whose event is "error"; it throws if none exists.
        val error = PlayerTestEnv.reporting.reports.first { it.get("event").asString == "error" }
        // The flag arrives as the string "true"; an absent flag makes the comparison false.
        assertTrue(error.getAsJsonObject("params").get("fatal")?.asString == "true")
        assertTrue(errors.isNotEmpty())
    }
}
