package app.listener

import app.browse.DownloadAction

/**
 * Receives the actions chosen on downloaded items.
 */
interface DownloadActionCallback {
    fun onAction(downloadAction: DownloadAction)
}
