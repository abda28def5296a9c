package app.cast

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.records.RecordsScreenEnv
import app.start.StandInApplication
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastContext
import com.welvelia.android.gen8.core.app.cast.CastSessionHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import pelvalia.RecordFipFragment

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
        val (fip, recordingId) = RecordsScreenEnv.openTheRecordedMorningShow()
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
