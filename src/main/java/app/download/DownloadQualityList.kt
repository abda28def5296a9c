package app.download

import java.io.Serializable

/**
 * The qualities a stream can be downloaded in, as prepareDownload finds them: first a single
 * LOADING quality, then, once the stream is prepared, one quality per video track, and complete.
 */
class DownloadQualityList : ArrayList<DownloadMediaQuality>(), Serializable {

    /** Every quality of the prepared stream is in the list. */
    var isComplete: Boolean = false
        private set

    fun complete() {
        isComplete = true
    }
}
