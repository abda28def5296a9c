/*
 * Formats download items for display: a status line built from progress and size, and a poster URL
 * taken from the item's media content. The status text depends on the download state, and the
 * image comes from the series images first, then from the content's own images.
 */
package app.extension

import android.content.Context
import app.base.ResourceIds
import app.browse.ImageFormat
import app.browse.TileSize
import app.download.DownloadItem
import app.download.DownloadStatus
import com.welvelia.android.gen8.core.model.Gen8MediaContent

fun DownloadItem.getDownloadStatusText(context: Context) : String {
    // The timestamp field is divided by 1024 twice and used as the total size in megabytes, with
    // integer truncation; for example, 52,428,800 gives 50, and anything under 1,048,576 gives 0.
    val totalSizeMegaByte = this.timestamp.div(1024).div(1024)
    // A total of 50 with progress 40 gives 20, so the line shows 40 with 20 of 50.
    val downloadedSizeMegaByte = (totalSizeMegaByte * this.progress/100F).toLong()
    val progressFactor = this.progress.toLong()
    return when (downloadStatus) {
        DownloadStatus.QUEUED, DownloadStatus.IDLE, DownloadStatus.DOWNLOADING, DownloadStatus.STOPPED -> {
            // A zero total falls back to the string that shows progress only.
            if (totalSizeMegaByte > 0) {
                String.format(context.getString(ResourceIds.download_progress_with_size), progressFactor, downloadedSizeMegaByte, totalSizeMegaByte)
            }
            else {
                String.format(context.getString(ResourceIds.download_progress), progressFactor)
            }
        }
        DownloadStatus.DOWNLOADED, DownloadStatus.CORRUPTED -> {
            if (totalSizeMegaByte > 0) {
                String.format(context.getString(ResourceIds.download_size), totalSizeMegaByte)
            }
            else {
                ""
            }
        }
        // Failed downloads show no status text.
        DownloadStatus.FAILED -> {
            ""
        }
    }
}

fun DownloadItem.getImageUrl(context: Context): String? {
    // Serie images take precedence over the content's own images
    val images = (this.mediaStream?.mediaContent as? Gen8MediaContent)?.let {
        it.gen8SerieInfo?.images ?: it.images
    }
    return images?.let {
        // Images are requested as small 2:3 tiles; the result is null when the media content is
        // not Gen8MediaContent.
        ImageUtils.getImageUrl(
            it,
            context,
            ImageFormat.FORMAT_2_3,
            TileSize.SMALL
        )
    }
}
