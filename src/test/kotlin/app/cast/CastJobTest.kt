package app.cast

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.records.RecordsScreenEnv
import app.records.RecordsScreenEnv.app
import app.records.RecordsScreenEnv.npvr
import app.start.StandInApplication
import com.dalrera.android.services.common.api.data.DataResult
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastContext
import com.welvelia.android.gen8.core.app.cast.CastSessionHelper
import com.welvelia.android.gen8.core.app.fip.FipActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import pelvalia.RecordFipFragment
import recording.dto.CreateRecordRequestDto

/**
 * Job: a recording plays from its detail, opened from the records screen, and is cast. Alice
 * records the morning show on air and stops it; its detail plays the recording's stream (the media
 * stand-in's DASH presentation, which the recordings stand-in gives); the user picks a Cast device,
 * the detail loads the recording on it, and the expanded controls (the Cast options' controller) pause it.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CastJobTest {

    private val helper = CastSessionHelper.INSTANCE

    @After
    fun endSession() {
        CastContext.getSharedInstance()?.sessionManager?.endCurrentSession(true)
    }

    private fun <T : View> find(root: View, type: Class<T>): List<T> =
        if (type.isInstance(root)) listOf(type.cast(root)!!)
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it), type) } } ?: emptyList()

    @Test
    fun aRecordingPlaysFromItsDetailIsCastAndPausedFromTheController() {
        RecordsScreenEnv.aliceRecordsTheEveningNews()
        val records = runBlocking { app.sessionManager.recordDataService.resolveService() }!!
        val (begin, end) = npvr.broadcastTimes("b-one-live")
        val created = runBlocking { records.createRecord(CreateRecordRequestDto("epg-one", "b-one-live", begin, end, 0, 0, begin, end)) }
        val recordingId = (created as DataResult.Success).result.recordingId
        assertTrue(runBlocking { records.stopRecord(recordingId) } is DataResult.Success)
        val main = RecordsScreenEnv.openRecords()
        // The recording, done, is on the first tab; a click on it opens its detail.
        assertTrue(RecordsScreenEnv.waitUntil { RecordsScreenEnv.texts().any { it.startsWith("Morning Show") } })
        RecordsScreenEnv.click(RecordsScreenEnv.texts().first { it.startsWith("Morning Show") })
        val intent = shadowOf(main).nextStartedActivity
        val fip = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        assertEquals(1, fip.supportFragmentManager.fragments.filterIsInstance<RecordFipFragment>().size)
        val stream = "/media/$recordingId.mpd"
        assertTrue(RecordsScreenEnv.waitUntil { StandInApplication.backends.server.calls.any { it.contains(stream) } })

        CastContext.getSharedInstance()!!.sessionManager.startSession(CastDevice("cc-1", "Living room TV", "Chromecast Ultra"))
        assertTrue(RecordsScreenEnv.waitUntil { helper.getRemoteMediaClient()?.mediaInfo != null })
        assertEquals(StandInApplication.backends.server.baseUrl + stream, helper.getRemoteMediaClient()!!.mediaInfo!!.contentId)
        assertTrue(helper.getRemoteMediaClient()!!.isPlaying)

        @Suppress("UNCHECKED_CAST")
        val controls = Class.forName(CastContext.getSharedInstance()!!.castOptions.castMediaOptions.expandedControllerActivityClassName) as Class<Activity>
        val controller = Robolectric.buildActivity(controls).setup().get()
        find(controller.window.decorView, Button::class.java).single { it.text == "Pause" }.performClick()
        assertTrue(helper.getRemoteMediaClient()!!.isPaused)
    }
}
