/*
 * Handles taps on a media download notification. It reads a text message and a serialized
 * MediaStream from the broadcast Intent and wraps the stream in a new DownloadItem with the
 * secondary placeholder profile, standard quality, idle status and zeroed progress. It then
 * forwards a pause, resume, stop or delete request to the download component from the
 * application's session manager. Before that request is sent, MediaDownloadService is stopped,
 * either for the one media id or entirely.
 */
package com.welvelia.android.gen8.core.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.base.R
import app.download.DownloadItem
import app.download.DownloadPlaceholder
import app.download.DownloadQuality
import app.download.DownloadStatus
import app.util4.getSerializableExtraCompat
import com.dalrera.android.tv.v2.model.MediaStream
import app.base.BaseApplication
import org.slf4j.LoggerFactory

/**
 * Receiver relatif aux interactions sur la notification relatif à l'enregistrement d'un média
 */
class DownloadNotificationIntentReceiver : BroadcastReceiver() {

    companion object {
        private val LOG = LoggerFactory.getLogger(DownloadNotificationIntentReceiver::class.java)
    }

    /**
     * Méthode appelé à la réception d'un [Intent]
     * @param context contexte dans lequel le [Intent] est utilisé
     * @param intent intent à gérer
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // Récupération du message
        val component = (context?.applicationContext as BaseApplication?)?.sessionManager?.downloadComponent
        val action = intent?.action
        // The message is compared below against localized resource strings. A null or unknown
        // message matches no branch, so only the service stop takes effect.
        val msg = intent?.getStringExtra("com.welvelia.android.gen8.core.service.MESSAGE")
        val serializableDownload = intent?.let {
            // The nullable cast gives null when the extra is missing. The item then has no stream,
            // and the whole service is stopped rather than one media.
            it.getSerializableExtraCompat("com.welvelia.android.gen8.core.service.SERIALIZABLE_MEDIA_DOWNLOAD", MediaStream::class.java) as MediaStream?
        }

        // Construction de la task
        val download = DownloadItem(profile = DownloadPlaceholder.secondary, downloadQuality = DownloadQuality.STANDARD, downloadStatus = DownloadStatus.IDLE, mediaStream = serializableDownload, progress = 0f, timestamp = 0L)

        // Traitement du message
        if (null != context) {
            // This runs for every message, resume included, but only when context is non-null. A
            // null context skips both the stop and the dispatch.
            download.mediaStream?.mediaContent?.id?.let {
                MediaDownloadService.stopForMedia(context, it)
            } ?: MediaDownloadService.stop(context)

            // Each call is skipped through the safe call when there is no session manager or
            // download component.
            when {
                // Pause and Stop both map to stopDownload, so these two messages have the same
                // effect.
                TextUtils.equals(msg, context.getString(R.string.replayDownloadMessagePause)) -> component?.stopDownload(download.profile, download)
                TextUtils.equals(msg, context.getString(R.string.replayDownloadMessageResume)) -> component?.resumeDownload(download.profile, download)
                TextUtils.equals(msg, context.getString(R.string.replayDownloadMessageStop)) -> component?.stopDownload(download.profile, download)
                TextUtils.equals(msg, context.getString(R.string.replayDownloadMessageDelete)) -> component?.removeDownload(download.profile, download)
            }
        }
    }
}
