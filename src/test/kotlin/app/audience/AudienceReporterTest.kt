package app.audience

import android.app.Application
import app.streaming.AdType
import app.streaming.AudienceReportType
import app.streaming.DrmType
import app.streaming.StreamRepository
import app.streaming.StreamType
import app.streaming.StreamingProtocol
import com.dalrera.android.services.core.CoreTestEnv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Audience reports of the player go to the broker: live audience on the live stream, sessions on
 * the audience stream or the "nodh" one, per the callback; disabled reports are not sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudienceReporterTest {

    /**
     * Every callback returns null or a fixed value, except four: handleError and reset record
     * their calls, and notifyListeners and getAccountId feed the reports.
     */
    private class Callbacks(private val apps: Boolean) : NetworkCallbacks {
        val errors = mutableListOf<Int?>()
        var resets = 0
        /**
         * A fixed timestamp, which the first test finds as the "ts" parameter 1700000000000 of the
         * live report.
         */
        override fun getTimestamp(): Long? = 1_700_000_000_000L
        override suspend fun buildRequest(): Any? = null
        override suspend fun sendRequest(): Any? = null
        override suspend fun readResponse(): Any? = null
        override suspend fun parseResult(): Any? = null
        /**
         * Keeps the response code of each failure the reporter passes on; the second test expects
         * exactly one, 400.
         */
        override suspend fun handleError(reportType: AudienceReportType?, e: Exception?, responseCode: Int?): Any? {
            errors += responseCode
            return null
        }
        /**
         * With apps true, the first test's session goes to "aud.apps". With apps false, the second
         * test's session goes to the "nodh" stream.
         */
        override suspend fun notifyListeners(): Boolean = apps
        /**
         * Counted so the tests can tell a completed session (one reset) from a refused one (none).
         */
        override fun reset() {
            resets++
        }
        override fun getHostName(): String? = null
        override suspend fun closeConnection(): Any? = null
        override suspend fun onConnected(): Any? = null
        override suspend fun onTimeout(): Any? = null
        override fun getSessionKey(): String? = "session-key"
        /**
         * The session report carries this as its accountId parameter.
         */
        override fun getAccountId(): String? = "account-1"
        override fun getSettings(flag: Boolean) = OkHttpClient()
    }

    /**
     * Every query returns null, so the reports carry only what the test passes in.
     */
    private object NoStreams : StreamRepository() {
        override suspend fun getChannels(): Any? = null
        override suspend fun getEpg(): Any? = null
        override suspend fun getCatchup(): Any? = null
        override suspend fun getMetadata(): Any? = null
        override suspend fun getSubtitles(): Any? = null
        override suspend fun getPlaybackUrl(): Any? = null
        override suspend fun getLicense(): Any? = null
    }

    /**
     * Builds a config whose two flags switch live and on-demand reports on or off. The app name
     * can be overridden so that one test can send a report the broker refuses.
     */
    private fun config(live: Boolean, vod: Boolean, appName: String = "gen8") = BrokerDataServiceConfig(
        appName = appName, endpoint = CoreTestEnv.baseUrl, userAgent = "gen8-test",
        liveAudienceEnabled = live, vodAudienceEnabled = vod,
        deviceId = "device-1", deviceModel = "model", deviceOs = "android", targetingAndroidTv = false
    )

    @Test
    fun audienceReportsReachTheBroker() {
        val callbacks = Callbacks(apps = true)
        val reporter = AudienceReporter(config(live = true, vod = true), NoStreams, callbacks)
        val before = CoreTestEnv.audience.reports.size

        // Runs the reporter's calls on an IO thread while the test thread waits for them to
        // finish.
        runBlocking(Dispatchers.IO) {
            reporter.reportAudience("s1", "ch-7", 3, null, AdType.AD, StreamingProtocol.values().first(), DrmType.values().first(),
                2500, null, null, "1.0", null, null)
            reporter.reportSession("s1", "ch-7", "asset-9", "viewer", 1000L, 2000L, null, null, null, StreamType.LIVE,
                2500, null, null, "1.0", null, true)
        }

        val sent = CoreTestEnv.audience.reports.drop(before)
        // The audience report lands on "live.apps" and the session report on "aud.apps", in the
        // order they were made.
        assertEquals(listOf("live.apps", "aud.apps"), sent.map { it.stream })
        assertEquals("ch-7", sent[0].params["channelId"])
        assertEquals("1700000000000", sent[0].params["ts"])
        assertEquals("live", sent[1].params["streamType"])
        assertEquals("account-1", sent[1].params["accountId"])
        // One reset, after the session report the broker accepted.
        assertEquals(1, callbacks.resets)
    }

    @Test
    fun disabledOrRefusedReportsAreNotCounted() {
        val callbacks = Callbacks(apps = false)
        val before = CoreTestEnv.audience.reports.size
        runBlocking(Dispatchers.IO) {
            // Live audience is off: nothing is sent.
            AudienceReporter(config(live = false, vod = true), NoStreams, callbacks)
                .reportAudience("s1", "ch-7", 1, null, null, null, null, null, null, null, null, null, null)
            // Without listeners the session goes to the "nodh" stream; the broker refuses a report
            // without app, and the error is handed to the callback.
            AudienceReporter(config(live = true, vod = true, appName = ""), NoStreams, callbacks)
                .reportSession(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, true)
        }
        // Nothing new is stored: the live report is disabled and never sent, and the broker
        // refuses the session report.
        assertEquals(before, CoreTestEnv.audience.reports.size)
        // Only the refused session reaches handleError. The disabled live report produces no error
        // at all.
        assertEquals(listOf<Int?>(400), callbacks.errors)
        assertEquals(0, callbacks.resets)
        // The refused request still reached the server, on the "nodh" stream's path.
        assertTrue(CoreTestEnv.server.calls.any { it.startsWith("GET /aud.nodh") })
    }
}
