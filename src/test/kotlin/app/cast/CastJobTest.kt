package app.cast

import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.welvelia.android.gen8.core.app.cast.CastSessionHelper
import com.welvelia.android.gen8.core.app.cast.CastViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A recording is cast to the device of the session, with the metadata and custom data the app builds, and plays there.
 */
@RunWith(RobolectricTestRunner::class)
class CastJobTest {

    private val helper = CastSessionHelper.INSTANCE

    @After
    fun endSession() {
        CastContext.getSharedInstance()?.sessionManager?.endCurrentSession(true)
    }

    @Test
    fun aRecordingIsCastToTheSessionsDevice() {
        val cast = CastTestEnv.castContext()
        cast.sessionManager.startSession(CastDevice("cc-1", "Living room TV", "Chromecast Ultra"))
        val extras = MutableCreationExtras().apply { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, CastTestEnv.context) }
        val viewModel = ViewModelProvider.create(ViewModelStore(), CastViewModel.factory, extras)[CastViewModel::class.java]
        val stream = MediaStream.Builder().withUri("http://127.0.0.1/rec-1.mpd").build().apply { type = MediaStream.StreamType.NPVR }
        val record = Record(
            recordingId = "rec-1", title = "Match", subtitle = "Final", epgId = "epg-ch-1", diffusionId = "diff-9",
            plurimediaId = null, beginTimestamp = 10_000, endTimestamp = 70_000, beginMargin = 0, endMargin = 0,
            images = emptyList(), category = null, expireTimestamp = null,
        )

        viewModel.castRecord(CastTestEnv.context, stream, record, null, 5_000)

        val end = System.currentTimeMillis() + 10_000
        while (helper.getRemoteMediaClient()?.mediaInfo == null) {
            check(System.currentTimeMillis() < end) { "nothing was loaded" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val media = helper.getRemoteMediaClient()!!.mediaInfo!!
        assertEquals(Uri.parse("http://127.0.0.1/rec-1.mpd").toString(), media.contentId)
        assertEquals("Match", media.metadata.getString(MediaMetadata.KEY_TITLE))
        assertEquals("diff-9", helper.getContentId())
        assertTrue(helper.isMediaPlaying())
    }
}
