/*
 * Wraps download state in the shared app.download.DownloadItem type. It always uses the primary
 * placeholder profile and passes availableFrom through as the timestamp.
 */
package app.download2

import app.download.DownloadPlaceholder
import app.download.DownloadQuality
import app.download.DownloadStatus
import com.dalrera.android.tv.v2.model.MediaStream

class DownloadItem internal constructor(
    downloadStatus: DownloadStatus,
    downloadQuality: DownloadQuality,
    stream: MediaStream?,
    progress: Float,
    availableFrom: Long
) : app.download.DownloadItem(profile = DownloadPlaceholder.primary,downloadStatus = downloadStatus, downloadQuality = downloadQuality, mediaStream = stream, progress = progress, timestamp = availableFrom)
{
    override fun toString() = ""
}
