package app.audience

import app.base.BaseApplication
import app.player4.PlayerEventListener
import app.playerconfig.PlayerConfigRegistry
import app.start.StandInApplication
import com.dalrera.android.services.core.CoreTestEnv
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job: the players the app's container builds carry the audience report plugin, which reports
 * what is watched to the broker named by the app's settings ("endpoints" / "broker"); a viewer
 * who is not signed in is reported on the broker's "nodh" stream.
 */
@RunWith(RobolectricTestRunner::class)
class AudienceReportJobTest {

    @Test
    fun aFilmWatchedIsReportedToTheBroker() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        // The application pointed the broker at the stand-ins' audience back end.
        val audience = StandInApplication.backends.audience
        val before = audience.reports.size

        // The container registers its players' settings when it builds its player.
        app.sessionManager.playbackManager
        val plugin = PlayerConfigRegistry.current!!.getPlayerPlugins().single() as PlayerEventListener
        val film = Gen8MediaContent("film-1", "Film", "VOD", null, "group-1", "store-1", "Store", "offer-1", null)
        plugin.onMediaLoading(PlayerEventListener.MediaInfo2().apply {
            mediaStream = MediaStream.builder().withUri("http://127.0.0.1/film-1.mpd").withMediaContent(film)
                .withType(MediaStream.StreamType.VOD).build()
            durationMs = 5_400_000
            positionMs = 60_000
        })

        CoreTestEnv.await(what = "the audience report") { audience.reports.size > before }
        val report = audience.reports.drop(before).single()
        assertEquals("aud.nodh", report.stream)
        assertEquals("gen8", report.params["app"])
        assertEquals("film-1", report.params["sessionId"])
        assertEquals("60000", report.params["startTime"])
    }
}
