package com.welvelia.android.gen8.core.service

import android.content.Intent
import android.os.Looper
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import app.base.BaseApplication
import app.base.R
import app.download2.DownloadRepositoryImpl
import app.download2.toJsonBytes
import app.playback.ChannelIdCodec
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Job: the "delete" answer of a download notification reaches DownloadNotificationIntentReceiver,
 * which sends its commands through the app's download component (the container's
 * DownloadRepositoryImpl) to MediaDownloadService; the paused download leaves the download index.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadNotificationJobTest {

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun deleteFromTheNotificationRemovesThePausedDownload() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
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
        runServiceCommands()

        val film = Gen8MediaContent("film-1", "A film", "vod", null, null, null, null, "offer-1", null)
        val stream = MediaStream.builder().withUri("http://127.0.0.1:9/film-1.mp4").withType(MediaStream.StreamType.VOD).withMediaContent(film).build()
        val request = DownloadRequest.Builder("film-1", stream.streamUri!!).setData(toJsonBytes(stream, ChannelIdCodec())).build()
        manager.addDownload(request, 1)
        await("the paused download in the index") { manager.downloadIndex.getDownload("film-1")?.stopReason == 1 }

        val answer = Intent(app, DownloadNotificationIntentReceiver::class.java)
            .putExtra("com.welvelia.android.gen8.core.service.MESSAGE", app.getString(R.string.replayDownloadMessageDelete))
            .putExtra("com.welvelia.android.gen8.core.service.SERIALIZABLE_MEDIA_DOWNLOAD", stream)
        DownloadNotificationIntentReceiver().onReceive(app, answer)

        // The receiver first stops that media's download, then asks for its removal.
        assertEquals(listOf(DownloadService.ACTION_SET_STOP_REASON, DownloadService.ACTION_REMOVE_DOWNLOAD), runServiceCommands())
        await("the download removed from the index") { manager.downloadIndex.getDownload("film-1") == null }
    }
}
