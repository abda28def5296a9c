package pelvalia

import android.content.Intent
import app.channels.LiveJobs
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.dalrera.android.services.common.api.data.DataResult
import com.welvelia.android.gen8.core.app.fip.FipActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import recording.dto.CreateRecordRequestDto

/**
 * A recording's detail, opened as the records screen opens it (FipActivity with the record's
 * arguments): its title, and the programme's details from the recordings back end.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RecordDetailTest {

    @Test
    fun aRecordingsDetailShowsItsProgramme() {
        // Alice signs in on her land line, which records.
        val app = AppServicesTestEnv.signInOnLandLine()
        val npvr = StandInApplication.backends.npvr
        npvr.clear()
        val (begin, end) = npvr.broadcastTimes("b-cine-2100")
        val records = runBlocking { app.sessionManager.recordDataService.resolveService() }!!
        val created = runBlocking { records.createRecord(CreateRecordRequestDto("epg-cine", "b-cine-2100", begin, end, 0, 0, begin, end)) }
        // A result of any type other than Success fails here with a ClassCastException.
        val record = (created as DataResult.Success).result

        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.buildRecordArguments(record))
        val fip = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        LiveJobs.await("the programme's details") { Screens.texts(fip).let { t -> "The Long Night" in t && t.any { it.contains("A city, one night.") } } }

        // The asserts repeat the awaited conditions so that a failure prints the screen's texts.
        assertEquals(1, fip.supportFragmentManager.fragments.filterIsInstance<RecordFipFragment>().size)
        val texts = Screens.texts(fip)
        assertTrue(texts.toString(), "The Long Night" in texts)
        assertTrue(texts.toString(), texts.any { it.contains("A city, one night.") })
    }
}
