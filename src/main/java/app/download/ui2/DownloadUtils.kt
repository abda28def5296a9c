/*
 * Helpers that turn download data into UI choices: which playable items can be offered for
 * download, which status icon to draw, and whether progress should be shown.
 */
package app.download.ui2

import app.base.Drawables
import app.download.DownloadStatus
import app.download.DownloadStatus.CORRUPTED
import app.download.DownloadStatus.DOWNLOADED
import app.download.DownloadStatus.DOWNLOADING
import app.download.DownloadStatus.FAILED
import app.download.DownloadStatus.IDLE
import app.download.DownloadStatus.QUEUED
import app.download.DownloadStatus.STOPPED
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import org.slf4j.LoggerFactory

object DownloadUtils {

    private val logger = LoggerFactory.getLogger(DownloadUtils::class.java)

    /**
     * Keeps product ids only for items whose playable offer is explicitly downloadable; a null
     * list, option, offer, flag or productId drops the item, and the result is never null.
     */
    fun getOfferedOptionIds(list: List<PlayableItem>?) = list?.mapNotNull { item ->
        item.option?.findPlayableOffer()?.downloadable?.let { downloadable ->
            if (downloadable) {
                item.option?.productId
            } else null
        }
    }?.toList() ?: emptyList()

    /**
     * Returns a drawable resource id, with 0 for IDLE meaning no icon; queued, downloading and
     * downloaded share one icon.
     */
    fun getStatusLabel(downloadStatus: DownloadStatus): Int {
        return when (downloadStatus) {
            IDLE -> 0
            QUEUED, DOWNLOADED -> Drawables.statusDownload
            DOWNLOADING -> Drawables.statusDownload
            STOPPED -> Drawables.statusStopped
            FAILED, CORRUPTED -> Drawables.statusError
        }
    }

    /**
     * Progress counts only when strictly above 0F; failed and corrupted downloads report none
     * whatever the value.
     */
    fun hasProgress(downloadStatus: DownloadStatus, progress: Float): Boolean {
        return when (downloadStatus) {
            IDLE -> progress > 0F
            QUEUED, DOWNLOADED -> progress > 0F
            DOWNLOADING -> progress > 0F
            STOPPED -> progress > 0F
            FAILED, CORRUPTED -> false
        }
    }
}
