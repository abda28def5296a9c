package com.welvelia.android.gen8.core.service

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Scheduler
import app.base.R
import app.download2.DownloadRepositoryImpl

/**
 * The foreground service that runs the user's downloads: the download manager of the app's
 * download repository (app.download2.DownloadRepositoryImpl, built with this class), with a
 * progress notification while downloads run.
 */
class MediaDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID,
    DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    CHANNEL_ID,
    R.string.download_notification_channel_name,
    0
) {

    private val notificationHelper by lazy { DownloadNotificationHelper(this, CHANNEL_ID) }

    override fun getDownloadManager(): DownloadManager =
        DownloadRepositoryImpl.managerFor(MediaDownloadService::class.java)
            ?: throw IllegalStateException("The download repository is not built")

    override fun getScheduler(): Scheduler? = null

    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification =
        notificationHelper.buildProgressNotification(
            this, android.R.drawable.stat_sys_download, null, null, downloads, notMetRequirements
        )

    companion object {
        private const val CHANNEL_ID = "downloads"
        private const val FOREGROUND_NOTIFICATION_ID = 0x6e8d
        private const val STOP_REASON_USER = 1

        /** Stops the download of the media [contentId] (its download id), leaving the others. */
        fun stopForMedia(context: Context, contentId: String) {
            sendSetStopReason(context, MediaDownloadService::class.java, contentId, STOP_REASON_USER, false)
        }

        /** Stops the service and its downloads. */
        fun stop(context: Context) {
            context.stopService(Intent(context, MediaDownloadService::class.java))
        }
    }
}
