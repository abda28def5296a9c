package app.download.ui2

import app.download.DownloadItem

/**
 * What the screens hosted by the content activity (FipActivity) ask of it about downloads: the
 * list of downloads and their settings.
 */
interface DownloadNavigator {
    fun showDownloads()

    fun showDownloadSettings()
}

/** Opens the detail of one download. */
interface DownloadDetailNavigator {
    fun showDownloadDetail(download: DownloadItem)
}
