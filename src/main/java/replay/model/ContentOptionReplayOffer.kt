/*
 * One replay offer with its validity dates, audio and definition labels and converted streams.
 * ContentOptionReplay relies on hasStreams to judge playability and availability.
 */
package replay.model

import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.gen8.model.MediaInfo

data class ContentOptionReplayOffer(
        val offerId: String,
        val audioVersion: String,
        val startDate: Long,
        val endDate: Long,
        val audioFormat: String,
        val definition: String,
        val downloadable: Boolean,
        val streams: List<Gen8Stream>,
        val mediaInfo: MediaInfo?,
) {
    /**
     * Checks only that the list is non-empty; it does not look at the streams themselves.
     */
    fun hasStreams(): Boolean = streams.isNotEmpty()
}
