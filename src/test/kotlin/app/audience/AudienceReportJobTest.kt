package app.audience

import app.base.BaseApplication
import app.client.ServiceLocator
import app.executor.AppExecutors2
import app.gen8.Gen8App
import app.player4.PlayerEventListener
import app.playback.AppComponent
import app.playerconfig.PlayerConfigRegistry
import app.settings3.RemoteConfig
import app.settings3.TextLinkHelper
import com.dalrera.android.services.core.CoreTestEnv
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sfrconfig.SfrRuntimeConfig

/**
 * Job: the players the app's container builds carry the audience report plugin, which reports
 * what is watched to the broker named by the app's settings ("endpoints" / "broker"); a viewer
 * who is not signed in is reported on the broker's "nodh" stream.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AudienceReportJobTest.App::class)
class AudienceReportJobTest {

    /** Stand-in for the app's application class (SfrTvApplication, not in the build yet) around the real container, Gen8App. */
    class App : BaseApplication() {
        private val container by lazy { Gen8App(this, AppExecutors2(), CoroutineScope(SupervisorJob()), SfrRuntimeConfig()) }
        override val appId: String get() = "gen8-test"
        override val appVersion: String get() = "1.0"
        override val sessionManager: AppComponent get() = container
        override val settings: RemoteConfig get() = container.runtimeConfig
        override val wifiService: TextLinkHelper get() = error("not used by the audience reports")
        override fun getServiceClass(): Class<*>? = null
    }

    @Test
    fun aFilmWatchedIsReportedToTheBroker() {
        val app = RuntimeEnvironment.getApplication() as App
        // The application starts the services core before anything else.
        CoreTestEnv.start()
        ServiceLocator.getService(app).putString("endpoints", "broker", CoreTestEnv.baseUrl)
        val before = CoreTestEnv.audience.reports.size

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

        CoreTestEnv.await(what = "the audience report") { CoreTestEnv.audience.reports.size > before }
        val report = CoreTestEnv.audience.reports.drop(before).single()
        assertEquals("aud.nodh", report.stream)
        assertEquals("gen8", report.params["app"])
        assertEquals("film-1", report.params["sessionId"])
        assertEquals("60000", report.params["startTime"])
    }
}
