/*
 * Drives a KafkaPlayerListener, built on a DefaultStreamConverter, against a recording fake of
 * ReportApi, and checks what reaches reportSession when the same VOD loads twice. The fake keeps
 * part of each session call's arguments and drops audience reports. The order of steps matters:
 * the first load, a wait for its session, a second load 21 seconds later and a short pause. Only
 * after these does the test assert a single session. The waits are real-time sleeps, not looper
 * steps.
 */
package app.player

import android.app.Application
import app.player4.PlayerEventListener
import app.streaming.AdType
import app.streaming.DrmType
import app.streaming.ReportApi
import app.streaming.StreamType
import app.streaming.StreamingProtocol
import app.tracking.kafka.DefaultStreamConverter
import app.tracking.kafka.KafkaPlayerListener
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The rules of the broker's viewing reports (the player plugin ExoMediaPlayerConfig adds when the
 * app has a report API): a VOD is reported with its content, group, store and offer, a position
 * under ten seconds is sent as 0, and a content is reported at most once every 30 seconds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KafkaReportRulesTest {

    /** The broker's report API (AudienceReporter in the app): the sessions it was given. */
    private class Broker : ReportApi {
        /**
         * Copy-on-write, so that the test thread can read the size while another thread appends.
         */
        val sessions: MutableList<List<Any?>> = CopyOnWriteArrayList()

        override suspend fun reportSession(
            sessionId: String?, channelId: String?, assetId: String?, viewerId: String?, startTime: Long?,
            endTime: Long?, adType: AdType?, streamingProtocol: StreamingProtocol?, drmType: DrmType?,
            streamType: StreamType?, bitrate: Int?, sourceUrl: String?, clientIp: String?,
            playerVersion: String?, errorCode: Int?, resetOnSuccess: Boolean,
        ) {
            // Eight arguments are kept in this order, so the expected list reads: sessionId
            // "film-1", channelId "group-1", assetId "store-1", viewerId "offer-1", startTime 0,
            // endTime 5,400,000, stream type VOD, and no reset.
            sessions += listOf(sessionId, channelId, assetId, viewerId, startTime, endTime, streamType, resetOnSuccess)
        }

        /**
         * Accepted and ignored; only sessions are checked here.
         */
        override suspend fun reportAudience(
            sessionId: String?, channelId: String?, position: Int?, assetId: String?, adType: AdType?,
            streamingProtocol: StreamingProtocol?, drmType: DrmType?, bitrate: Int?, sourceUrl: String?,
            clientIp: String?, playerVersion: String?, errorCode: Int?, timestamp: Long?,
        ) {
        }
    }

    private fun awaitSessions(broker: Broker, count: Int) {
        val end = System.currentTimeMillis() + 30_000
        // Polls every 10 ms until the deadline and then returns without failing, so a missing
        // session shows up as a wrong count at the assertion.
        while (broker.sessions.size < count && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @Test
    fun aVodIsReportedFromItsContentAtMostEveryThirtySeconds() {
        val broker = Broker()
        val listener = KafkaPlayerListener(DefaultStreamConverter(), broker)
        // The content's id, group, store and offer are the four ids expected in the session's
        // first four slots.
        val film = Gen8MediaContent("film-1", "Film", "VOD", null, "group-1", "store-1", "Store", "offer-1", null)
        val stream = MediaStream.builder().withUri("http://127.0.0.1/film-1.mpd").withMediaContent(film)
            .withType(MediaStream.StreamType.VOD).build()
        val info = PlayerEventListener.MediaInfo2().apply {
            mediaStream = stream
            durationMs = 5_400_000
            // 4,000 ms is under ten seconds, so the session's startTime is expected as 0; the
            // 5,400,000 ms duration becomes its endTime.
            positionMs = 4_000
        }

        listener.onMediaLoading(info)
        awaitSessions(broker, 1)
        // The same content is loaded again at 25 s, well inside the 30-second window of the first
        // report.
        info.positionMs = 25_000
        listener.onMediaLoading(info)
        // Gives a second report time to arrive, so that the count of one shows none was sent.
        Thread.sleep(300)

        assertEquals(1, broker.sessions.size)
        assertEquals(listOf("film-1", "group-1", "store-1", "offer-1", 0L, 5_400_000L, StreamType.VOD, false), broker.sessions.single())
    }
}
