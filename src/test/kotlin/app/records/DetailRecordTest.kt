package app.records

import android.app.Dialog
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import app.base.BaseApplication
import app.base.ResourceIdsGroupW
import app.channels.LiveJobs
import app.records.RecordSheets.awaitDialog
import app.records.RecordSheets.click
import app.records.RecordSheets.pickMargin
import app.records.RecordSheets.shown
import app.contentdetail.ContentFipFragment
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.dalrera.android.services.common.api.data.DataResult
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.service.ChannelWorker
import com.welvelia.android.gen8.core.service.EpgWorker
import com.welvelia.android.gen8.sfr.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import recording.dto.CreateRecordRequestDto
import standin.live.EpgBackend
import java.time.Duration

/**
 * Recording a programme found in the TV guide: the main screen's guide, its filter on the
 * programmes to come, opens the detail of Cinema Club's next programme (Cinema Club records; the
 * guide, catalogue and recordings stand-ins all know it from live.json). With "record in one
 * click" off (its default), the record button opens the creation sheet, whose margin pickers set
 * the recording's margins (with it on, the button records at once), and the recording is listed
 * in More, Records; a scheduled recording's button opens its actions sheet, which changes its
 * margins and deletes it.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DetailRecordTest {

    private val app = RuntimeEnvironment.getApplication() as BaseApplication
    private val npvr = StandInApplication.backends.npvr
    private val alice = "token-alice-app"

    @Test
    fun theCreationSheetRecordsWithTheChosenMarginsAndTellsAQuotaRefusal() {
        val programme = nextOnCinemaClub()
        val detail = openFromTheGuide(programme)

        // Over the quota (ten minutes, less than any programme of the channel): the back end's refusal is told.
        npvr.quotaMinutes[alice] = 10
        click(recordButton(detail))
        click(shown(sheet(), app.getString(R.string.record)))
        val refusal = awaitDialog { RecordSheets.texts(it).contains("Your recording space is full") }
        click(shown(refusal, app.getString(android.R.string.ok)))
        assertTrue(npvr.recordingsOf(alice).isEmpty())

        npvr.quotaMinutes.remove(alice)
        click(recordButton(detail))
        val sheet = sheet()
        click(shown(sheet, app.getString(R.string.record_create_margins)))
        pickMargin(sheet.findViewById<View>(R.id.record_create_dialog_margin_start)!!, "- 15")
        pickMargin(sheet.findViewById<View>(R.id.record_create_dialog_margin_end)!!, "+ 30")
        val clicked = clickTime(programme, 15)
        click(shown(sheet, app.getString(R.string.record)))

        LiveJobs.await("the recording") { npvr.recordingsOf(alice).isNotEmpty() }
        val recording = npvr.recordingsOf(alice).single()
        assertEquals(programme.broadcastId, recording.broadcast.get("broadcastId").asString)
        assertEquals(begin(programme, 15, clicked), recording.subscriberBegin)
        assertEquals(programme.end + 30 * 60_000L, recording.subscriberEnd)

        // The recording is listed in More, Records.
        RecordsScreenEnv.openRecords()
        assertTrue(RecordsScreenEnv.texts().toString(), RecordsScreenEnv.waitUntil { RecordsScreenEnv.texts().any { it.startsWith(programme.item.get("title").asString) } })
    }

    @Test
    fun theActionsSheetOfAScheduledRecordingChangesItsMarginsAndDeletesIt() {
        val programme = nextOnCinemaClub()
        val (begin, end) = programme.start to programme.end
        val detail = openFromTheGuide(programme) {
            val records = runBlocking { app.sessionManager.recordDataService.resolveService() }!!
            val created = runBlocking { records.createRecord(CreateRecordRequestDto("epg-cine", programme.broadcastId, begin, end, 0, 0, begin, end)) }
            assertTrue(created is DataResult.Success)
        }

        click(recordButton(detail))
        click(shown(awaitDialog(), app.getString(R.string.label_update)))
        val update = awaitDialog { it.findViewById<View>(R.id.record_update_dialog_margin_end) != null }
        pickMargin(update.findViewById<View>(R.id.record_update_dialog_margin_end)!!, "+ 20")
        click(update.findViewById<View>(R.id.record_update_dialog_save_btn)!!)
        LiveJobs.await("the new end margin") { npvr.recordingsOf(alice).single().subscriberEnd == end + 20 * 60_000L }

        click(recordButton(detail))
        click(shown(awaitDialog(), app.getString(R.string.label_delete)))
        LiveJobs.await("the deletion") { npvr.recordingsOf(alice).isEmpty() }
    }

    @Test
    fun theMarginPickerShowsAgainWithItsMarginWhenTheDetailIsRecreated() {
        val programme = nextOnCinemaClub()
        val detail = openFromTheGuide(programme)
        click(recordButton(detail))
        val sheet = sheet()
        click(shown(sheet, app.getString(R.string.record_create_margins)))
        click(sheet.findViewById<View>(R.id.record_create_dialog_margin_end)!!)
        val before = picker(awaitDialog { picker(it) != null })!!
        val step = before.displayedValues[before.value]

        // The detail is recreated (the device turns) while the end margin's picker shows.
        detail.requireActivity().recreate()
        var after: NumberPicker? = null
        LiveJobs.await("the margin picker again") {
            Screens.settle(Duration.ofMillis(100))
            after = ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { picker(it) }?.takeIf { it !== before }
            after != null
        }
        assertEquals(step, after!!.displayedValues[after!!.value])
    }

    /** The margin picker's wheel in [dialog] once it holds the steps. */
    private fun picker(dialog: Dialog): NumberPicker? =
        dialog.findViewById<NumberPicker>(R.id.margin_picker_number_picker)?.takeIf { (it.displayedValues?.size ?: 0) > 1 }

    @Test
    fun withRecordInOneClickTheButtonRecordsAtOnceWithTheDefaultMargins() {
        val programme = nextOnCinemaClub()
        val detail = openFromTheGuide(programme, recordInOneClick = true)
        val clicked = clickTime(programme, 5)
        click(recordButton(detail))

        LiveJobs.await("the recording") { npvr.recordingsOf(alice).isNotEmpty() }
        // The line's default margins (5 minutes before, 10 after).
        assertEquals(begin(programme, 5, clicked), npvr.recordingsOf(alice).single().subscriberBegin)
        assertEquals(programme.end + 10 * 60_000L, npvr.recordingsOf(alice).single().subscriberEnd)
    }

    /**
     * The recording's begin with a margin of [minutes] asked at [clicked]: the app drops the margin
     * when it would begin the recording in the past (the next programme starts within it).
     */
    private fun begin(programme: EpgBackend.Programme, minutes: Int, clicked: Long) =
        (programme.start - minutes * 60_000L).takeIf { it > clicked } ?: programme.start

    /**
     * The time to record [programme] with a begin margin of [minutes]: not in the seconds before the
     * margin's begin, which the app and then the recordings stand-in, a little after the click,
     * could see on the other side of it (the margin kept at the click, dropped at the app).
     */
    private fun clickTime(programme: EpgBackend.Programme, minutes: Int): Long {
        val soon = programme.start - minutes * 60_000L - System.currentTimeMillis()
        if (soon in 0..10_000) Thread.sleep(soon + 1)
        return System.currentTimeMillis()
    }

    /** The programme of Cinema Club after the one on air, in the guide stand-in. */
    private fun nextOnCinemaClub(): EpgBackend.Programme {
        // One that would go on air during the test: its start is waited for and the one after taken.
        LiveJobs.awaitSteadyGuide(StandInApplication.backends.epg, "epg-cine", seconds = 90)
        return StandInApplication.backends.epg.programmes("epg-cine").first { it.start > System.currentTimeMillis() }
    }

    /**
     * Alice on her land line, the channels and the guide stored by the app's workers, [before] run,
     * the setting "record in one click" written (the settings store outlives a test), and the main
     * screen's guide, its filter on the programmes to come, opening the detail of [programme].
     */
    private fun openFromTheGuide(programme: EpgBackend.Programme, recordInOneClick: Boolean = false, before: () -> Unit = {}): ContentFipFragment {
        LiveJobs.clearChannels(app)
        AppServicesTestEnv.signInOnLandLine()
        LiveJobs.runWorker(app, ChannelWorker::class.java)
        LiveJobs.runWorker(app, EpgWorker::class.java)
        npvr.clear()
        before()
        app.sessionManager.settingsProvider.setBooleanSetting(ResourceIdsGroupW.RECORD_IN_ONE_CLICK_ID, recordInOneClick)
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        Screens.settle(Duration.ofSeconds(2))
        val fip = LiveJobs.openFip(LiveJobs.openFromGuide(main, programme.item.get("title").asString, next = true))
        // The live player's area wraps a player view that fills the window under Robolectric (no
        // video size): it gets a phone's 16:9 height, so the details below it show.
        fip.findViewById<View>(R.id.content_fip_player)!!.apply { layoutParams.height = 180; requestLayout() }
        return fip.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
    }

    private fun recordButton(detail: ContentFipFragment): View {
        var button: View? = null
        LiveJobs.await("the record button") {
            button = detail.view?.findViewById<View>(R.id.record_image_view)?.takeIf { it.isShown }
            button != null
        }
        Screens.settle(Duration.ofSeconds(1))
        return button!!
    }

    /** The creation sheet, once it shows the line's default margins. */
    private fun sheet(): Dialog = awaitDialog { it.findViewById<TextView>(R.id.record_create_dialog_margin_start)?.text?.contains("- 5") == true }
}
