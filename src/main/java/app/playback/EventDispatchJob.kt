/*
 * Asks the download component to remove all downloads under the secondary placeholder.
 */
package app.playback

import app.download.DownloadComponent
import app.download.DownloadPlaceholder

fun dispatchEvent(downloadComponent: DownloadComponent) {
    downloadComponent.removeAllDownloads(DownloadPlaceholder.secondary)
}
