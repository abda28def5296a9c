package com.welvelia.android.gen8.core.service

import android.content.Intent
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import app.download.DownloadPlaceholder
import app.base.BaseApplication
import app.base.ResourceIds
import app.download2.DownloadRepositoryImpl
import app.download2.toJsonBytes
import app.playback.ChannelIdCodec
import app.content.Universe
import app.player.PlayerTestEnv
import app.start.Screens
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    @Test
    fun theDownloadsScreenListsResumesAndDeletesADownload() {
        val manager = (app.sessionManager.downloadComponent as DownloadRepositoryImpl).downloadManager
        val service = Robolectric.buildService(MediaDownloadService::class.java).create()
        fun runServiceCommands() = MediaDownloadTestEnv.runServiceCommands(app, service)
        MediaDownloadTestEnv.addPausedFilm(manager)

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
        MediaDownloadTestEnv.await("the download listed") { "A film" in Screens.texts(detail) }

        Screens.click(detail, app.getString(ResourceIds.labelResume))
        assertEquals(listOf(DownloadService.ACTION_SET_STOP_REASON), runServiceCommands())
        MediaDownloadTestEnv.await("the download resumed") { manager.downloadIndex.getDownload("film-1")?.stopReason == Download.STOP_REASON_NONE }

        // Delete selects the download; the menu's delete removes the selection.
        Screens.click(detail, app.getString(ResourceIds.labelDelete))
        Screens.settle(Duration.ofSeconds(1))
        shadowOf(detail).clickMenuItem(ResourceIds.actionDelete)
        assertTrue(DownloadService.ACTION_REMOVE_DOWNLOAD in runServiceCommands())
        MediaDownloadTestEnv.await("the download removed from the index") { manager.downloadIndex.getDownload("film-1") == null }
    }

    @Test
    fun aDownloadOfAnSdStreamIsListedWithItsSdStream() {
        val downloads = app.sessionManager.downloadComponent as DownloadRepositoryImpl
        // The DRM step marks a stream SD when it takes its "dash_dyn_wide_sd" address; the download keeps that stream.
        val film = Gen8MediaContent("film-3", "An SD film", "vod", null, null, null, null, "offer-3", null)
        val stream = MediaStream.builder().withUri("http://127.0.0.1:9/dash_pr/film-3.mpd").withProtocol(MediaStream.StreamProtocol.DASH)
            .withType(MediaStream.StreamType.VOD).withMediaContent(film).build().apply { isDashHD = false }
        downloads.downloadManager.addDownload(DownloadRequest.Builder("film-3", stream.streamUri!!).setData(toJsonBytes(stream, ChannelIdCodec())).build(), 1)
        MediaDownloadTestEnv.await("the download in the index") { downloads.downloadManager.downloadIndex.getDownload("film-3") != null }

        // The download, as the app lists it, keeps the SD mark by which the DRM step takes the SD address again.
        val listed = downloads.getDownloadsList(DownloadPlaceholder.secondary).single { it.mediaStream?.mediaContent?.id == "film-3" }
        assertFalse(listed.mediaStream!!.isDashHD)
    }
}
