package app.player

import ads.AdRequestConfig
import android.app.Application
import app.config2.ReportListener
import com.welvelia.android.exoplayer.v2.vast.AdLoaderCallback
import com.welvelia.android.exoplayer.v2.vast.AdLoaderConfig
import com.welvelia.android.exoplayer.v2.vast.VastAdsLoader
import com.dalrera.android.tv.v2.model.MediaStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job: a replay's ads are requested from the ad server, parsed, played before the content, and
 * their events reported (VastAdsLoader, the player's ads source, the IMA stand-in, AdEventTracker).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VastAdsJobTest {

    private val sink = PlayerTestEnv.RecordingSink()

    /** What the app tells the ads loader (AdPollingProvider in the app). */
    private val callback = object : AdLoaderCallback {
        override val tracker: ReportListener get() = sink
        override val adTagUrl: String get() = "gen8-test"
        override suspend fun hasConsent(): Any = false
        override suspend fun getLineName(): Any? = "anonymous"
        override suspend fun getLineStatus(): Any? = "SFR"
        override suspend fun getActivityCount(): Any = 7
        override fun getStoreAccountId(storeId: String): Long? = null
    }

    @Before
    fun setUp() = PlayerTestEnv.pointEndpoints()

    private fun loader() = VastAdsLoader(PlayerTestEnv.context, AdLoaderConfig("SFRTV", "ANDROID_MOBILE", "3.2", "14"), callback)

    @Test
    fun aReplaysAdsArePlayedBeforeItAndReported() {
        val loader = loader()
        val adTag = runBlocking {
            loader.requestAds("Store::CHANNEL_1", "product-7", "asset-3", "CHANNEL_1", 12, AdRequestConfig.STANDARD, 0)
        }!!
        val request = PlayerTestEnv.ads.requests.last()
        assertEquals("CHANNEL_1", request["caid"])
        assertEquals("anonymous", request["vcid"])
        assertEquals("notracking", request["adid"])

        val player = PlayerTestEnv.player(PlayerTestEnv.Settings(vast = loader))
        player.playMediaStream(PlayerTestEnv.vodStream("replay-news-1", MediaStream.StreamType.REPLAY, adTag), true)

        PlayerTestEnv.await("the ads to play") { player.isPlayingAd }
        PlayerTestEnv.await("the content after the ads", 30_000) { !player.isPlayingAd && player.contentPosition > 300 }
        player.release()

        val types = sink.events.map { it.type }
        val adViews = types.count { it.endsWith(PlayerTestEnv.context.getString(AppStrings.AdViewStart)) }
        // Each ad of the pod is viewed once.
        assertEquals(2, adViews)
        assertTrue(types.any { it.endsWith(PlayerTestEnv.context.getString(AppStrings.AdBreakStart)) })
        val breakEnd = sink.events.first { it.type.endsWith(PlayerTestEnv.context.getString(AppStrings.AdBreakEnd)) }
        assertEquals(PlayerTestEnv.context.getString(AppStrings.AdCountFormat, "2", "2"), breakEnd.value)
    }

    @Test
    fun aChannelWithoutAdsGivesNoAdSource() {
        val loader = loader()
        val adTag = runBlocking {
            loader.requestAds("Store::CHANNEL_2", "product-7", "asset-3", "CHANNEL_2", 12, AdRequestConfig.STANDARD, 0)
        }!!
        assertEquals("CHANNEL_2", PlayerTestEnv.ads.requests.last()["caid"])
        assertNull(loader.buildDataSpec(adTag))
    }
}
