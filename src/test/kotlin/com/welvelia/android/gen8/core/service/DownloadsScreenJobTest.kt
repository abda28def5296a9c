package com.welvelia.android.gen8.core.service

import android.content.Intent
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import app.base.BaseApplication
import app.base.ResourceIds
import app.download2.DownloadRepositoryImpl
import app.download2.toJsonBytes
import app.playback.ChannelIdCodec
import app.content.Universe
import app.player.PlayerTestEnv
import app.start.Screens
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * Job: the downloads screen, opened in the detail activity (FipActivity.showDownloads, where a
 * content's download leads), lists a paused download; its resume and delete go through the app's
 * download component (the container's DownloadRepositoryImpl) to MediaDownloadService, which
 * resumes it, then removes it from the index.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DownloadsScreenJobTest {

    private val app get() = RuntimeEnvironment.getApplication() as BaseApplication

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Screens.settle(Duration.ofMillis(100))
        }
    }

    @Test
    fun theDownloadsScreenListsResumesAndDeletesADownload() {
        val manager = (app.sessionManager.downloadComponent as DownloadRepositoryImpl).downloadManager
        val service = Robolectric.buildService(MediaDownloadService::class.java).create()
        /** Runs the download commands the app sent to MediaDownloadService; returns their actions. */
        fun runServiceCommands(): List<String?> {
            val actions = mutableListOf<String?>()
            var intent = shadowOf(app).nextStartedService
            while (intent != null) {
                if (intent.component?.className == MediaDownloadService::class.java.name) {
                    actions += intent.action
                    service.withIntent(intent).startCommand(0, actions.size)
                }
                intent = shadowOf(app).nextStartedService
            }
            return actions
        }
        val film = Gen8MediaContent("film-1", "A film", "vod", null, null, null, null, "offer-1", null)
        val stream = MediaStream.builder().withUri("http://127.0.0.1:9/film-1.mp4").withType(MediaStream.StreamType.VOD).withMediaContent(film).build()
        manager.addDownload(DownloadRequest.Builder("film-1", stream.streamUri!!).setData(toJsonBytes(stream, ChannelIdCodec())).build(), 1)
        await("the paused download in the index") { manager.downloadIndex.getDownload("film-1")?.stopReason == 1 }

        // The detail activity of a VOD opens its downloads (as its episodes' downloads do).
        val vod = MediaStream.builder().withUri(PlayerTestEnv.streamUrl("download-film-2")).withType(MediaStream.StreamType.VOD).build()
        val intent = Intent(app, FipActivity::class.java)
            .putExtras(FipActivity.buildMediaStreamArguments("Product::1001", Universe.PROVIDER, "La Grande Traversee", null, vod))
        val detail = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        Screens.settle(Duration.ofSeconds(2))
        runServiceCommands()
        detail.showDownloads()
        Screens.settle(Duration.ofSeconds(2))
        // A paused download is on the "in progress" page.
        Screens.click(detail, app.getString(R.string.downloads_tab_in_progress))
        await("the download listed") { "A film" in Screens.texts(detail) }

        Screens.click(detail, app.getString(ResourceIds.labelResume))
        assertEquals(listOf(DownloadService.ACTION_SET_STOP_REASON), runServiceCommands())
        await("the download resumed") { manager.downloadIndex.getDownload("film-1")?.stopReason == Download.STOP_REASON_NONE }

        // Delete selects the download; the menu's delete removes the selection.
        Screens.click(detail, app.getString(ResourceIds.labelDelete))
        Screens.settle(Duration.ofSeconds(1))
        shadowOf(detail).clickMenuItem(ResourceIds.actionDelete)
        assertTrue(DownloadService.ACTION_REMOVE_DOWNLOAD in runServiceCommands())
        await("the download removed from the index") { manager.downloadIndex.getDownload("film-1") == null }
    }
}
