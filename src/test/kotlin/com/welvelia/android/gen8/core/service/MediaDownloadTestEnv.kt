package com.welvelia.android.gen8.core.service

import android.app.Application
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import app.download2.toJsonBytes
import app.playback.ChannelIdCodec
import app.start.Screens
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/** What the download job tests share: a paused download, and MediaDownloadService run on the commands the app sends it. */
object MediaDownloadTestEnv {

    /** Runs on [service] the download commands [app] sent to MediaDownloadService; returns their actions. */
    fun runServiceCommands(app: Application, service: ServiceController<MediaDownloadService>): List<String?> {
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

    /** Adds the download of a film ("film-1", "A film") to [manager], paused (stop reason 1); returns its stream. */
    fun addPausedFilm(manager: DownloadManager): MediaStream {
        val film = Gen8MediaContent("film-1", "A film", "vod", null, null, null, null, "offer-1", null)
        val stream = MediaStream.builder().withUri("http://127.0.0.1:9/film-1.mp4").withType(MediaStream.StreamType.VOD).withMediaContent(film).build()
        manager.addDownload(DownloadRequest.Builder("film-1", stream.streamUri!!).setData(toJsonBytes(stream, ChannelIdCodec())).build(), 1)
        await("the paused download in the index") { manager.downloadIndex.getDownload("film-1")?.stopReason == 1 }
        return stream
    }

    /** Waits, running the main looper, until [condition] holds; fails after 20 s. */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Screens.settle(Duration.ofMillis(100))
        }
    }
}
