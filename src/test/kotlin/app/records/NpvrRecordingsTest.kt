package app.records

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.RuntimeEnvironment
import app.config2.ReportListener
import app.data2.NpvrRecordRepository
import app.data2.RecordDataServiceConfig
import app.playback.state.AbortError
import app.playback.state.RecordQuota
import app.record.RecordDataServiceCallback
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.record.database.RecordDatabase
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordProgramStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import recording.dto.ChannelRightsDto
import recording.dto.CreateRecordRequestDto
import recording.dto.DeleteRecordRequestDto
import recording.dto.ProgramKey
import standin.StandInServer
import standin.npvr.NpvrBackend
import java.time.Duration

/**
 * The network recordings of a line, as the app's container builds them (AppController's
 * recordDataService makes an NpvrRecordRepository with the recordings configuration and the line's
 * callback), against the recordings stand-in on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NpvrRecordingsTest {

    /**
     * Created once for the class and shared by every test, so its state is reset in
     * forgetEverything rather than rebuilt.
     */
    companion object {
        val backend = NpvrBackend()
        val server: StandInServer = StandInServer().install(backend).start()
        /**
         * Milliseconds in a minute: margins, broadcast times and the expected recording bounds are
         * all in milliseconds.
         */
        const val MINUTE = 60_000L
    }

    /** What the app tells the recordings service about the selected line (AppController.ChannelLineRepository). */
    class Line(
        private val token: String = "token-alice",
        private val siebelId: String = "siebel-1001",
        private val npvr: Boolean = true,
        private val rights: (String) -> ChannelRightsDto? = { ChannelRightsDto(it, hasAccess = true, isNpvr = true) },
    ) : RecordDataServiceCallback {
        // Counted so a test can check how often the repository asked for a refresh, for example
        // exactly once on an expired session.
        var accountRefreshes = 0
        override fun reportListener(): ReportListener = object : ReportListener {}
        override fun observeStatus(value: Boolean): OkHttpClient = OkHttpClient()
        override suspend fun refreshAccounts() { accountRefreshes++ }
        override suspend fun hasLines(): Boolean = true
        override suspend fun activeAccountToken(): String? = token
        override fun onError(exception: Exception) {}
        // Rights are looked up by EPG id through the constructor's function; the default grants
        // access and recording on any channel.
        override suspend fun getChannel(identity: String): ChannelRightsDto? = rights(identity)
        override suspend fun getLandLineId(): String? = siebelId
        // The line counts as active exactly when the npvr flag is set, true by default.
        override suspend fun isLandLineActive(): Boolean = npvr
    }

    private val context: Application get() = RuntimeEnvironment.getApplication()

    /**
     * A new repository per call, all pointed at the shared server; the trailing slash is added to
     * the base URL here.
     */
    private fun repository(line: Line = Line()) =
        NpvrRecordRepository(context, RecordDataServiceConfig("gen8", "android", server.baseUrl + "/", "gen8-test"), line)

    @Before
    fun forgetEverything() {
        // Room refuses clearAllTables on the main thread, so it runs on the IO dispatcher and the
        // test waits for it.
        runBlocking(Dispatchers.IO) { RecordDatabase.getInstance(context).clearAllTables() }
        backend.clear()
    }

    /**
     * Begin and end come from the backend so the request matches a broadcast it knows; the margins
     * are passed end first, then begin, and the programme bounds are given twice.
     */
    private fun request(broadcastId: String, epgId: String, beginMargin: Long = 5 * MINUTE, endMargin: Long = 10 * MINUTE): CreateRecordRequestDto {
        val (begin, end) = backend.broadcastTimes(broadcastId)
        return CreateRecordRequestDto(epgId, broadcastId, begin, end, endMargin, beginMargin, begin, end)
    }

    /**
     * Returns the first observed value that [accept] takes, checking only the latest value after
     * each 20 ms of looper time, and fails after 15 seconds.
     */
    private fun <T> LiveData<T>.await(what: String, accept: (T) -> Boolean = { true }): T {
        val end = System.currentTimeMillis() + 15_000
        var last: T? = null
        val observer = androidx.lifecycle.Observer<T> { last = it }
        // observeForever needs no lifecycle owner, so the finally block must remove the observer
        // or it would keep receiving values after the call.
        observeForever(observer)
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                last?.let { if (accept(it)) return it }
                if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
                Thread.sleep(20)
            }
        } finally {
            removeObserver(observer)
        }
    }

    /**
     * Minutes taken: with 300 in full and 255 available, 45 are used.
     */
    private fun RecordQuota.used() = fullCapacity - availableCapacity

    @Test
    fun aRecordingIsCreatedListedCountedAndDeleted() {
        val repository = repository()

        val created = runBlocking { repository.createRecord(request("b-news-2000", "epg-news")) }

        val record = (created as DataResult.Success).result
        assertEquals("Evening News", record.title)
        assertEquals(5 * MINUTE, record.beginMargin)
        assertEquals(10 * MINUTE, record.endMargin)
        val listed = repository.observeRecords().await("the recording listed") { it.isNotEmpty() }
        assertEquals(listOf(record.recordingId), listed.map { it.recordingId })
        // 30 minutes of programme and 15 of margins, out of 300.
        val quota = repository.getQuotas().await("the quota") { it is DataResult.Success && it.result.used() > 0 }
        assertEquals(RecordQuota(RecordQuota.QuotaType.MINUTES, 300, 255), (quota as DataResult.Success).result)

        // Deletion goes through createRecords, with a DeleteRecordRequestDto built from the
        // created record.
        val deleted = runBlocking { repository.createRecords(listOf(DeleteRecordRequestDto(record))) }

        assertTrue(deleted is DataResult.Success)
        // Once deleted, the record is no longer found by its id.
        assertEquals(emptyList<Record>(), runBlocking { repository.fetchRecordsByPrograms(listOf(record.recordingId)) })
        val freed = repository.getQuotas().await("the quota freed") { it is DataResult.Success && it.result.used() == 0L }
        assertEquals(300L, (freed as DataResult.Success).result.availableCapacity)
        assertEquals(emptyList<NpvrBackend.Recording>(), backend.recordingsOf("token-alice"))
    }

    @Test
    fun theRecordingSettingsComeFromTheServerAndTheUsersChoiceWins() {
        val repository = repository()

        // Read before and after setDefaultStartMargin, so the server's defaults and the user's
        // choice are both seen; only the start margin changes.
        val defaults = runBlocking { repository.getMargins() }
        runBlocking { repository.setDefaultStartMargin(15) }
        val chosen = runBlocking { repository.getMargins() }
        val steps = runBlocking { repository.getNpvrMargins() }

        assertEquals(5, defaults.startMargin)
        assertEquals(10, defaults.endMargin)
        assertEquals(15, chosen.startMargin)
        assertEquals(10, chosen.endMargin)
        assertEquals(listOf(0, 5, 10, 15), steps.startSteps)
        assertEquals(listOf(0, 5, 10, 15, 20, 25, 30), steps.endSteps)
    }

    @Test
    fun aRecordingBeyondTheQuotaIsRefusedAndNothingStaysPending() {
        // Bob has 60 minutes; the film lasts 120.
        val repository = repository(Line(token = "token-bob", siebelId = "siebel-2002"))
        // With the default margins of 5 and 10 minutes the request asks for 135 minutes, more than
        // Bob's 60.
        val film = request("b-cine-2100", "epg-cine")
        // Built from the request's own fields so the status lookup names the same broadcast.
        val key = ProgramKey(film.diffusionId, film.epgId, film.programStartTs, film.programEndTs)

        val result = runBlocking { repository.createRecord(film) }

        val error = ((result as DataResult.Failure).error as DataError.WsError<*>).wsError as AbortError.DetailedAbort
        assertEquals("NPVR_QUOTA_EXCEEDED", error.toErrorValue())
        // After the refusal the programme is still recordable, so no pending record was left in
        // the database.
        val status = runBlocking { repository.resolveProgramStatus(key) }
        assertEquals(RecordProgramStatus.Status.PROGRAM_RECORDABLE, status.status)
        assertEquals(emptyList<NpvrBackend.Recording>(), backend.recordingsOf("token-bob"))
    }

    @Test
    fun aProgrammesStatusFollowsItsRecordingAndTheChannelsRights() {
        // News records, Cinema has access but no recording, and any other channel, Late here, has
        // no access.
        val repository = repository(Line(rights = { epgId ->
            when (epgId) {
                "epg-news" -> ChannelRightsDto(epgId, hasAccess = true, isNpvr = true)
                "epg-cine" -> ChannelRightsDto(epgId, hasAccess = true, isNpvr = false)
                else -> ChannelRightsDto(epgId, hasAccess = false, isNpvr = true)
            }
        }))
        val news = request("b-news-2000", "epg-news")
        val newsKey = ProgramKey(news.diffusionId, news.epgId, news.programStartTs, news.programEndTs)
        val (filmBegin, filmEnd) = backend.broadcastTimes("b-cine-2100")
        val (lateBegin, lateEnd) = backend.broadcastTimes("b-late-2300")

        fun status(key: ProgramKey) = runBlocking { repository.resolveProgramStatus(key) }.status

        assertEquals(RecordProgramStatus.Status.PROGRAM_RECORDABLE, status(newsKey))
        assertEquals(RecordProgramStatus.Status.CHANNEL_NOT_RECORDABLE, status(ProgramKey("b-cine-2100", "epg-cine", filmBegin, filmEnd)))
        assertEquals(RecordProgramStatus.Status.CHANNEL_WITH_NO_ACCESS, status(ProgramKey("b-late-2300", "epg-late", lateBegin, lateEnd)))
        // A programme that ended at 2 000 ms after the epoch is long over, whatever its channel's
        // rights.
        assertEquals(RecordProgramStatus.Status.PROGRAM_TERMINATED, status(ProgramKey("b-old", "epg-news", 1_000L, 2_000L)))

        // Only the status afterwards is checked, not the creation's result.
        runBlocking { repository.createRecord(news) }

        val recorded = runBlocking { repository.resolveProgramStatus(newsKey) }
        assertEquals(RecordProgramStatus.Status.RECORD_SCHEDULED, recorded.status)
        assertEquals("b-news-2000", recorded.record?.diffusionId)
    }

    @Test
    fun anExpiredSessionAsksTheAppToRefreshTheAccount() {
        val line = Line(token = "token-unknown")
        val repository = repository(line)

        val result = runBlocking { repository.createRecord(request("b-news-2000", "epg-news")) }

        assertTrue(result is DataResult.Failure)
        assertEquals(1, line.accountRefreshes)
        // The failed creation stored nothing locally either.
        assertNull(runBlocking { repository.fetchRecordsByPrograms(listOf("rec-1")) }.firstOrNull())
    }
}
