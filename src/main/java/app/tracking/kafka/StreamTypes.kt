/*
 * Maps the player's stream type to the StreamType used in Kafka reports. OTG becomes VOD,
 * LIVE_RESTART becomes LIVE, and any type not listed gives null.
 */
package app.tracking.kafka

import app.streaming.StreamType
import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Convert a MediaStream StreamType to a Playback StreamType
 * used for the Kafka broker
 */
fun MediaStream.StreamType.toPlaybackType(): StreamType? {

    return when (this) {

        MediaStream.StreamType.VOD -> StreamType.VOD
        MediaStream.StreamType.REPLAY -> StreamType.REPLAY
        MediaStream.StreamType.NPVR -> StreamType.NPVR
        MediaStream.StreamType.LIVE -> StreamType.LIVE
        MediaStream.StreamType.OTG -> StreamType.VOD
        MediaStream.StreamType.RADIO -> StreamType.RADIO
        MediaStream.StreamType.LIVE_RESTART -> StreamType.LIVE
        else -> {
            null
        }
    }

}
