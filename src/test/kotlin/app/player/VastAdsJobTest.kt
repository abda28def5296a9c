package app.player

import android.content.Intent
import app.base.ResourceIds
import app.channels.LiveJobs
import app.content.Universe
import app.update.AppServicesTestEnv
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.core.service.ChannelWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * Job: a replay played from its detail (FipActivity) plays its ads first: the detail's replay
 * button starts the VOD player, which asks the ad server (the ads stand-in) for the replay's ads,
 * plays the pod's two ads from the media stand-in and then the replay.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h2000dp")
class VastAdsJobTest {

    @Test
    fun aReplayPlayedFromItsDetailPlaysItsAdsFirst() {
        val app = AppServicesTestEnv.signInOnLandLine()
        // The replay's channel (the one of its store) comes from the channels the app stores.
        LiveJobs.runWorker(app, ChannelWorker::class.java)
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.buildContentIdArguments("Product::3001", Universe.AGGREGATE))
        val detail = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()

        PlayerTestEnv.button(detail, app.getString(ResourceIds.replay)).performClick()

        val player = app.sessionManager.playbackManager
        PlayerTestEnv.await("the ads to play") { player.isPlayingAd }
        assertEquals("offer-replay-3001", PlayerTestEnv.ads.requests.last()["caid"])
        PlayerTestEnv.await("the replay after the ads", 30_000) { !player.isPlayingAd && player.contentPosition > 300 }
        val calls = PlayerTestEnv.server.calls
        assertTrue(calls.toString(), listOf("/media/ad-juice.wav", "/media/ad-car.wav", "/media/replay-news-1.wav").all { f -> calls.any { it.endsWith(f) } })
    }
}
