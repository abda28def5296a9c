/*
 * Callbacks that the quality dialog sends to its parent.
 */
package app.alvivan

import app.download.DownloadMediaQuality
import com.dalrera.android.tv.v2.model.MediaStream

interface SelectDownloadQualityDialogListener {

    /**
     * The default does nothing, so implementers may override only onQualitySelected.
     */
    fun onDetached(mediaStream : MediaStream) = Unit

    fun onQualitySelected(mediaStream: MediaStream, downloadQuality: DownloadMediaQuality)
}
