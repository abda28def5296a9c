package app.radio

import android.app.Application
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.radio.database.RadioDatabase
import com.dalrera.android.tv.radio.model.Radio
import app.error.AppError
import daltevel.radio.data.DaltevelRadioDataService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import storage.RadioStreamEntity

/**
 * The radios as the app lists them (AppController.radioRepository): fetched from the radio back
 * end, kept in the radio database for a day, in the back end's order, the last listened kept.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RadioListTest {

    /**
     * Runs before each test, so no cached list carries over from one test to another.
     */
    @Before
    fun emptyDatabase() = RadioTestEnv.clearDatabase()

    /**
     * The default user agent is non-empty; the refused-call test passes "" to get the back end's
     * error.
     */
    private fun dataService(userAgent: String = "gen8-test/1.0") =
        DaltevelRadioDataService(RadioTestEnv.context, RadioTestEnv.config(userAgent), RadioTestEnv.Callback())

    /** Makes the cached list a day and a minute old. */
    private fun ageTheCache() = runBlocking(Dispatchers.IO) {
        // The timestamp is 24 × 3,600,000 + 60,000 = 86,460,000 ms before now, one minute past the
        // day.
        RadioDatabase.getInstance(RadioTestEnv.context).radioDao()
            .insert(RadioStreamEntity("radios", "", System.currentTimeMillis() - 24 * 3600 * 1000L - 60_000L))
    }

    @Test
    fun theRadiosWithAStreamAreListedInTheirOrder() {
        val repository = RadioRepository(dataService())
        var observed: List<Radio>? = null
        // observeForever keeps the LiveData active without a lifecycle owner while the repository
        // fills it in the background.
        repository.radiosLiveData.observeForever { observed = it }

        RadioTestEnv.await(what = "the radio list") { observed?.isNotEmpty() == true }

        // The radio without stream is left out; the others follow the back end's positions.
        assertEquals(listOf("rad-jazz", "rad-news", "rad-pop"), observed!!.map { it.id })
        val jazz = observed!!.first()
        assertEquals(RadioTestEnv.server.baseUrl + "/radio/rad-jazz/manifest.mpd", jazz.stream.url)
        assertEquals(RadioTestEnv.server.baseUrl + "/radio-logos/rad-jazz.png", jazz.logoUrl)
        assertEquals(listOf("rad-jazz", "rad-news", "rad-pop"), runBlocking { repository.getSortedRadios() }.map { it.id })
        // findRadio answers only once the repository holds its own copy of the list, hence the
        // wait.
        RadioTestEnv.await(what = "the repository's own copy") { repository.findRadio("rad-pop") != null }
    }

    @Test
    fun theListIsAskedOnceADay() {
        val service = dataService()
        val before = RadioTestEnv.listCalls()

        runBlocking { service.getRadios() }
        runBlocking { service.getRadios() }
        // The second call is served from the database, so the list was fetched only once.
        assertEquals(before + 1, RadioTestEnv.listCalls())

        ageTheCache()
        runBlocking { service.getRadios() }
        // With the cache past a day old, the list is fetched a second time.
        assertEquals(before + 2, RadioTestEnv.listCalls())
    }

    @Test
    fun theLastListenedRadioComesFirstAndStaysSoAfterARefresh() {
        val service = dataService()
        runBlocking { service.getRadios() }

        runBlocking { service.touchRadio("rad-pop") }
        // rad-pop comes first once touched, although the back end lists it last.
        assertEquals("rad-pop", runBlocking { service.loadRadios() }.first().id)

        ageTheCache()
        val refreshed = runBlocking { service.loadRadios() }
        assertEquals("rad-pop", refreshed.first().id)
        // The refresh keeps the listen timestamp, so the touched radio stays first.
        assertTrue(refreshed.first().lastListenTimestamp > 0)
    }

    @Test
    fun aRefusedCallKeepsTheCachedRadiosAndReportsTheServiceError() {
        runBlocking { dataService().getRadios() }
        // The list is cached with a valid user agent, then aged so the next call fetches again.
        ageTheCache()
        val callback = RadioTestEnv.Callback()
        val anonymous = DaltevelRadioDataService(RadioTestEnv.context, RadioTestEnv.config(userAgent = ""), callback)

        val radios = runBlocking { anonymous.getRadios() }

        // The refused fetch still returns the three cached radios.
        assertEquals(3, radios.size)
        // The callback gets exactly one report, and its second element is the failure, which holds
        // the back end's coded error.
        val failure = callback.reports.single().second as DataResult.Failure
        val error = (failure.error as DataError.WsError<*>).wsError as AppError.CodedError
        assertEquals("MISSING_USER_AGENT", error.internalCode)
        assertEquals("radio_bad_request", error.appExceptionId)
    }
}
