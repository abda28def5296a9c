package app.livetv

import android.content.Intent
import android.widget.TextView
import app.base.BaseApplication
import app.channels.LiveJobs
import app.channels.LiveSessionListener
import app.live.LiveSession
import app.live.SessionStatus
import app.contentdetail.ContentFipFragment
import app.start.Screens
import app.start.StandInApplication
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.sfr.R
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/**
 * Watching a live channel as the guide opens it (FipActivity with the channel and its programme on
 * air): the detail puts the live player (PlayerFragment) on top, which resolves the channel's stream
 * and asks the stand-in for it; the overlay's mini guide lists the channels with their programmes
 * on air; zapping by number plays the next or previous watchable channel; a session-controlled
 * channel is played with a live session the session service grants, and stops with a notice when
 * the service refuses it.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LiveTvJobTest {

    @Test
    fun aChannelPlaysWithItsMiniGuideAndZapsToOtherChannels() {
        val application = RuntimeEnvironment.getApplication() as BaseApplication
        LiveJobs.storeChannelsAndGuide(application)
        // The programmes on air that the test reads (Channel One's, News 24's) stay on air while it runs.
        LiveJobs.awaitSteadyGuide(StandInApplication.backends.epg, "epg-one", "epg-news")
        val one = runBlocking { application.sessionManager.liveChannelsDataService.getVisibleChannels() }.first { it.serviceId == "svc-one" }
        val onAir = runBlocking { application.sessionManager.liveEpgDataService.getCurrentProgram(one.epgId!!, System.currentTimeMillis()) }
        val calls = StandInApplication.backends.server.calls
        val sessions = mutableListOf<LiveSession?>()
        application.sessionManager.statsTracker.addListener(object : LiveSessionListener {
            override fun onLiveSessionChanged(session: LiveSession?) { sessions += session }
        })

        val fip = LiveJobs.openFip(Intent(application, FipActivity::class.java).putExtras(FipActivity.buildChannelArguments(one, onAir, null)))
        LiveJobs.await("the stream of Channel One") { "GET /streams/one/live.wav" in calls }
        Screens.settle(Duration.ofSeconds(1))
        val detail = fip.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
        val player = detail.childFragmentManager.fragments.filterIsInstance<PlayerFragment>().single()
        val number = player.requireView().findViewById<TextView>(R.id.player_channel_number)!!
        assertEquals("1", number.text.toString())
        // The programme's bounds: its start on the left of the seek bar, its end on the right.
        val hhmm = SimpleDateFormat("HH:mm", Locale.getDefault())
        assertEquals(hhmm.format(Date(onAir!!.startDateMs)), fip.findViewById<TextView>(R.id.player_left_time)!!.text.toString())
        assertEquals(hhmm.format(Date(onAir.endDateMs)), fip.findViewById<TextView>(R.id.player_right_time)!!.text.toString())

        // The mini guide: the channels by number with the programme each shows now.
        player.showOverlays()
        Screens.settle(Duration.ofSeconds(1))
        val miniGuide = player.childFragmentManager.fragments.filterIsInstance<MiniGuideFragment>().single()
        val news = LiveJobs.onAirNow("epg-news").third
        val listed = Screens.texts(fip)
        assertTrue(listed.toString(), miniGuide.isAdded && listOf("1", onAir!!.title, "3", news, "12", "Cartoons").all { it in listed })

        // Zapping: the next channel by number, then back past the first to the last watchable one.
        player.onNextClick()
        LiveJobs.await("the stream of News 24") { "GET /streams/news/live.wav" in calls }
        Screens.settle(Duration.ofSeconds(1))
        assertEquals("3", number.text.toString())
        player.onPreviousClick()
        Screens.settle(Duration.ofSeconds(1))
        player.onPreviousClick()
        LiveJobs.await("the stream of Cinema Club") { "GET /streams/cine/live.wav" in calls }
        Screens.settle(Duration.ofSeconds(1))
        assertEquals("7", number.text.toString())

        // Cinema Club is session-controlled: playing it asks the session service for a live session,
        // which grants it; the channels played before needed none.
        LiveJobs.await("the live session of Cinema Club") { sessions.lastOrNull()?.liveSessionState == SessionStatus.CONNECTED }
        assertEquals(listOf("svc-cine"), sessions.mapNotNull { it?.channelId }.distinct())
        assertEquals(1, calls.count { it == "POST /asgard-session/public/v2/connect" })
    }

    @Test
    fun aChannelRefusedForTheDeviceLimitStopsWithANoticeNamingTheOtherDevice() {
        val application = RuntimeEnvironment.getApplication() as BaseApplication
        LiveJobs.storeChannelsAndGuide(application)
        // Cinema Club's programme on air stays on air while its detail plays it.
        LiveJobs.awaitSteadyGuide(StandInApplication.backends.epg, "epg-cine")
        val cine = runBlocking { application.sessionManager.liveChannelsDataService.getVisibleChannels() }.first { it.serviceId == "svc-cine" }
        val onAir = runBlocking { application.sessionManager.liveEpgDataService.getCurrentProgram(cine.epgId!!, System.currentTimeMillis()) }
        // The account's one live session is taken by its tablet, signed in on its own.
        val backends = StandInApplication.backends
        backends.sessions.clear()
        val tablet = backends.accounts.newToken(backends.accounts.account(LiveJobs.LOGIN)!!)
        val ask = """{"token":"$tablet","ascId":"asc-alice","deviceId":"tablet-1","channelId":"svc-cine","nameDevice":"Living_room_tablet","app":"gen8","device":"tablet"}"""
        val connect = Request.Builder().url(backends.server.baseUrl + "/asgard-session/public/v2/connect").post(ask.toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(connect).execute().use { assertEquals(200, it.code) }
        try {
            val fip = LiveJobs.openFip(Intent(application, FipActivity::class.java).putExtras(FipActivity.buildChannelArguments(cine, onAir, null)))
            LiveJobs.await("the stream of Cinema Club") { "GET /streams/cine/live.wav" in backends.server.calls }
            val notice = application.getString(R.string.live_abort_device_message, "Living_room_tablet", "tablet")
            LiveJobs.await("the notice naming the tablet") { notice in Screens.texts(fip) }
            assertFalse(application.sessionManager.playbackManager.isPlaying)
        } finally {
            backends.sessions.endSessions("tablet-1")
        }
    }
}
