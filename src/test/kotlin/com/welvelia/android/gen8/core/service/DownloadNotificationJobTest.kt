package com.welvelia.android.gen8.core.service

import android.content.Intent
import androidx.media3.exoplayer.offline.DownloadService
import app.base.BaseApplication
import app.base.R
import app.download2.DownloadRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job: the "delete" answer of a download notification reaches DownloadNotificationIntentReceiver,
 * which sends its commands through the app's download component (the container's
 * DownloadRepositoryImpl) to MediaDownloadService; the paused download leaves the download index.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadNotificationJobTest {

    @Test
    fun deleteFromTheNotificationRemovesThePausedDownload() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val manager = (app.sessionManager.downloadComponent as DownloadRepositoryImpl).downloadManager
        val service = Robolectric.buildService(MediaDownloadService::class.java).create()
        fun runServiceCommands() = MediaDownloadTestEnv.runServiceCommands(app, service)
        runServiceCommands()

        val stream = MediaDownloadTestEnv.addPausedFilm(manager)

        val answer = Intent(app, DownloadNotificationIntentReceiver::class.java)
            .putExtra("com.welvelia.android.gen8.core.service.MESSAGE", app.getString(R.string.replayDownloadMessageDelete))
            .putExtra("com.welvelia.android.gen8.core.service.SERIALIZABLE_MEDIA_DOWNLOAD", stream)
        DownloadNotificationIntentReceiver().onReceive(app, answer)

        // The receiver first stops that media's download, then asks for its removal.
        assertEquals(listOf(DownloadService.ACTION_SET_STOP_REASON, DownloadService.ACTION_REMOVE_DOWNLOAD), runServiceCommands())
        MediaDownloadTestEnv.await("the download removed from the index") { manager.downloadIndex.getDownload("film-1") == null }
    }
}
