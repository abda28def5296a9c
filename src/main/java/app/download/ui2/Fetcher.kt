package app.download.ui2

import app.download.DownloadItem

/** What the downloads screen asks of its host: play a download, or browse for content to download. */
interface Fetcher {
    fun goToPlayer(download: DownloadItem)

    fun browse()
}
