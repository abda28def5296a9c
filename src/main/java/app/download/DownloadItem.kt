/*
 * Holds a fixed snapshot of one download: placeholder profile, status, quality, optional media
 * stream, progress and timestamp, all taken from the constructor.
 */
package app.download

import com.dalrera.android.tv.v2.model.MediaStream

open class DownloadItem(profile: DownloadPlaceholder, downloadStatus: DownloadStatus, downloadQuality: DownloadQuality, mediaStream: MediaStream?, progress: Float, timestamp: Long) {
    val profile: DownloadPlaceholder
    val downloadStatus: DownloadStatus

    private val downloadQuality: DownloadQuality
    val mediaStream: MediaStream?
    val progress: Float
    val timestamp: Long

    /**
     * The vals have no initializers, so each must be assigned here from its same-named argument.
     */
    init {
        this.profile = profile
        this.downloadStatus = downloadStatus
        this.downloadQuality = downloadQuality
        this.mediaStream = mediaStream
        this.progress = progress
        this.timestamp = timestamp
    }
}
