package app.channels

import android.app.Application
import android.os.Looper
import app.live.LiveAbortReason
import app.live.LiveSession
import app.live.LiveSessionDevice
import app.live.SessionStatus
import com.dalrera.android.tv.live.model.Channel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Watching a session-controlled channel asks the session service for a live session: it is
 * granted and kept while the device watches, or refused with the service's reason.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveSessionTest {

    private lateinit var cinema: Channel
    private lateinit var repository: ChannelRepository

    @Before
    fun loadChannels() {
        LiveTestEnv.clearDatabase()
        repository = ChannelRepository(LiveTestEnv.context, LiveTestEnv.config(), LiveTestEnv.Account())
        runBlocking { repository.refresh(true) }
        cinema = repository.findByServiceId("svc-cine")!!
        // Sessions left over from an earlier test would count against the device limit, so they
        // are ended before each test.
        LiveTestEnv.sessions.endSessions("device-alice-1")
        LiveTestEnv.sessions.endSessions("device-alice-2")
        LiveTestEnv.sessions.endSessions("device-bob-1")
    }

    /**
     * Records every state passed to the listener in order, nulls included; last is null before the
     * first call.
     */
    private class Sessions : LiveSessionListener {
        val seen = mutableListOf<LiveSession?>()
        override fun onLiveSessionChanged(session: LiveSession?) {
            seen += session
        }
        val last: LiveSession? get() = seen.lastOrNull()
    }

    private fun watch(device: String, account: LiveTestEnv.Account = LiveTestEnv.Account(), channel: Channel = cinema): Pair<LiveSessionManager, Sessions> {
        val manager = LiveSessionManager(LiveTestEnv.config(deviceId = device, deviceName = "Phone $device"), account)
        val sessions = Sessions()
        manager.addListener(sessions)
        manager.startSession(channel, false)
        // The first answer is CONNECTING, so any other state means the service has answered; a
        // null state keeps waiting until await's 15 s default runs out.
        LiveTestEnv.await(what = "a session answer") { sessions.last?.liveSessionState.let { it != null && it != SessionStatus.CONNECTING } }
        return manager to sessions
    }

    @Test
    fun aSessionIsGrantedThenRefusedToASecondDeviceOverTheLimit() {
        val (_, first) = watch("device-alice-1")
        assertEquals(SessionStatus.CONNECTING, first.seen.first()!!.liveSessionState)
        assertEquals(LiveSession("svc-cine", SessionStatus.CONNECTED, null), first.last)
        assertEquals(1, LiveTestEnv.sessions.activeSessions("token-alice").size)

        val (_, second) = watch("device-alice-2")

        assertEquals(SessionStatus.ABORTED, second.last!!.liveSessionState)
        // The refusal carries 60_000L and lists the device that already holds the session.
        assertEquals(
            LiveAbortReason.MultipleConnectedDevice(60_000L, listOf(LiveSessionDevice("Phone_device-alice-1", "android", "gen8"))),
            second.last!!.abortReason,
        )
        // The refused device adds no session: token-alice still has exactly one.
        assertEquals(1, LiveTestEnv.sessions.activeSessions("token-alice").size)
    }

    @Test
    fun aGrantedSessionIsRenewedAndEndsWhenTheServiceForgetsIt() {
        val (_, sessions) = watch("device-alice-1")
        val until = LiveTestEnv.sessions.activeSessions("token-alice").single().until

        // The ttl (120 s) later the session is verified again.
        val answers = sessions.seen.size
        // Advancing the main looper's clock past the 120 s ttl lets the scheduled renewal run; the
        // test then waits for one more recorded state than before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        LiveTestEnv.await(what = "the renewal") { sessions.seen.size > answers }
        assertEquals(SessionStatus.CONNECTED, sessions.last!!.liveSessionState)
        assertTrue(LiveTestEnv.sessions.activeSessions("token-alice").single().until > until)

        // Once the back end forgets the session, the check after the next ttl reports ABORTED with
        // Interrupted.
        LiveTestEnv.sessions.endSessions("device-alice-1")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        LiveTestEnv.await(what = "the interruption") { sessions.last!!.liveSessionState == SessionStatus.ABORTED }
        assertEquals(LiveAbortReason.Interrupted, sessions.last!!.abortReason)
    }

    @Test
    fun refusalsMapToTheirAbortReasons() {
        // A channel outside the account's plan.
        val (_, bob) = watch("device-bob-1", LiveTestEnv.Account(token = "token-bob", ascId = "asc-2002"))
        assertEquals(LiveSession("svc-cine", SessionStatus.ABORTED, LiveAbortReason.Expired), bob.last)

        // An unknown token: aborted, and the app is asked to renew it.
        val expired = LiveTestEnv.Account(token = "token-gone")
        val (_, gone) = watch("device-alice-1", expired)
        assertEquals(SessionStatus.ABORTED, gone.last!!.liveSessionState)
        // tokenRefreshes goes up on each fetchChannels call, so exactly one renewal request is
        // expected.
        assertEquals(1, expired.tokenRefreshes)

        // No token at all: cancelled without asking the service; no ascId: stopped.
        val calls = LiveTestEnv.server.calls.size
        val (_, noToken) = watch("device-alice-1", LiveTestEnv.Account(token = null))
        assertEquals(LiveSession("svc-cine", SessionStatus.ABORTED, LiveAbortReason.Cancelled), noToken.last)
        val (_, noAscId) = watch("device-alice-1", LiveTestEnv.Account(ascId = ""))
        assertEquals(LiveSession("svc-cine", SessionStatus.STOPPED, null), noAscId.last)
        assertEquals(calls, LiveTestEnv.server.calls.size)
    }

    @Test
    fun channelsWithoutSessionControlAndPreviewsNeedNoSession() {
        val calls = LiveTestEnv.server.calls.size
        val manager = LiveSessionManager(LiveTestEnv.config(deviceId = "device-alice-1"), LiveTestEnv.Account())
        val sessions = Sessions()
        manager.addListener(sessions)

        manager.startSession(repository.findByServiceId("svc-one")!!, false)
        manager.startSession(cinema, true)
        // Idling runs any pending main-thread work first, so a late listener call would be
        // recorded before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(sessions.seen.isEmpty())
        assertEquals(calls, LiveTestEnv.server.calls.size)
    }
}
