package app.cast

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.gson.Gson
import com.welvelia.android.gen8.core.app.cast.CastMediaInfo
import com.welvelia.android.gen8.core.app.cast.CastSessionHelper
import com.welvelia.android.gen8.core.app.cast.ExpandedControlsActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A content cast to a device is controlled from the expanded controls, the activity the app's Cast
 * options name (opened by the Cast media notification and mini controller).
 */
@RunWith(RobolectricTestRunner::class)
class ExpandedControlsTest {

    private val helper = CastSessionHelper.INSTANCE

    @After
    fun endSession() {
        CastContext.getSharedInstance()?.sessionManager?.endCurrentSession(true)
    }

    private fun loadVod(cast: CastContext) {
        val request = CastMediaInfo().apply {
            updateFromMediaStream(MediaStream().apply { type = MediaStream.StreamType.VOD })
            updateFromCastDevice(cast.sessionManager.currentCastSession!!.castDevice)
            contentMetadata.contentId = "vod-42"
        }
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            putString(MediaMetadata.KEY_TITLE, "The Long Journey")
            putString(MediaMetadata.KEY_SUBTITLE, "Drama")
        }
        val media = MediaInfo.Builder("http://127.0.0.1/vod-42.mpd")
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setMetadata(metadata)
            .setContentType("video/mp4")
            .setCustomData(JSONObject(Gson().toJson(request)))
            .build()
        helper.getRemoteMediaClient()!!.load(MediaLoadRequestData.Builder().setMediaInfo(media).setCurrentTime(1_000).build())
    }

    private fun <T : View> find(root: View, type: Class<T>): List<T> =
        if (type.isInstance(root)) listOf(type.cast(root)!!)
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it), type) } } ?: emptyList()

    @Test
    fun theCastContentIsPausedAndResumedFromTheExpandedControls() {
        val cast = CastTestEnv.castContext()
        val options = cast.castOptions
        assertEquals(CastContext.RECEIVER_APPLICATION_ID, options.receiverApplicationId)
        // The Cast button offers the receiver's devices and the help route of the app.
        assertTrue(cast.mergedSelector.controlCategories.contains("CAST_HELP_CATEGORY"))

        cast.sessionManager.startSession(CastDevice("cc-1", "Living room TV", "Chromecast Ultra"))
        assertTrue(helper.isSessionConnected())
        assertEquals("Living room TV", helper.getCastDeviceName())
        loadVod(cast)
        assertEquals("vod-42", helper.getContentId())

        @Suppress("UNCHECKED_CAST")
        val controls = Class.forName(options.castMediaOptions.expandedControllerActivityClassName) as Class<Activity>
        assertEquals(ExpandedControlsActivity::class.java, controls)
        val activity = Robolectric.buildActivity(controls).setup().get()
        val root = activity.window.decorView
        assertTrue(find(root, TextView::class.java).any { it.text == "The Long Journey" })
        val playPause = find(root, Button::class.java).single { it.text == "Pause" }

        playPause.performClick()
        assertTrue(helper.getRemoteMediaClient()!!.isPaused)
        // A paused media still counts as cast.
        assertTrue(helper.isMediaPlaying())
        assertEquals("Play", playPause.text)

        playPause.performClick()
        assertTrue(helper.getRemoteMediaClient()!!.isPlaying)

        // Ending the session closes the controls; the receiver keeps its media (the options don't
        // stop it), so a new session on that device finds it.
        cast.sessionManager.endCurrentSession(false)
        assertTrue(activity.isFinishing)
        assertFalse(helper.isSessionConnected())
        cast.sessionManager.startSession(CastDevice("cc-1", "Living room TV", "Chromecast Ultra"))
        assertEquals("vod-42", helper.getContentId())
    }
}
