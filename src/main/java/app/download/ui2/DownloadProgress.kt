/*
 * Shows a download's status and optional progress on an Android ProgressBar, which every branch
 * makes visible; only IDLE uses indeterminate mode, and showIndeterminate switches mode without
 * changing the progress value.
 */
package app.download.ui2

import android.widget.ProgressBar
import app.download.DownloadStatus
import app.download.DownloadStatus.CORRUPTED
import app.download.DownloadStatus.DOWNLOADED
import app.download.DownloadStatus.DOWNLOADING
import app.download.DownloadStatus.FAILED
import app.download.DownloadStatus.IDLE
import app.download.DownloadStatus.QUEUED
import app.download.DownloadStatus.STOPPED
import app.extension.setVisible

fun ProgressBar.bindProgress(downloadStatus: DownloadStatus, progress: Float?) {
    when (downloadStatus) {
        IDLE -> {
            isIndeterminate = true
            this.progress = 1
            setVisible()
        }

        QUEUED, DOWNLOADING -> {
            isIndeterminate = false
            // toInt truncates, so 42.9 shows as 42; with a null progress, a queued or running
            // download shows an empty bar.
            this.progress = progress?.toInt() ?: 0
            setVisible()
        }

        DOWNLOADED, STOPPED, FAILED, CORRUPTED -> {
            isIndeterminate = false
            // Ended states show a full bar (100) when no progress is known.
            this.progress = progress?.toInt() ?: 100
            setVisible()
        }
    }
}

fun ProgressBar.showIndeterminate() {
    isIndeterminate = true
    setVisible()
}
