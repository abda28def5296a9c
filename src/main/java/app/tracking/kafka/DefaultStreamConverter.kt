/*
 * Maps a player stream to one of the MediaContent variants sent to the Kafka broker. The variant
 * depends on the runtime class of the stream's content and, for Gen8MediaContent, on the stream
 * type. A null stream, null content or a Gen8 stream without a type gives
 * UndeterminedMediaContent. Content that fits no supported case gives
 * UnsupportedKafkaBrokerMediaContent carrying only the content id. The converter keeps no state,
 * so the listener can call it on every player event.
 */
package app.tracking.kafka

import app.browse.ChannelContent
import app.browse.VodContent
import app.media.content.MediaContent
import app.streaming.StreamType
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import org.slf4j.LoggerFactory

/**
 * Convert a [MediaStream] to a [MediaContent] for the Kafka broker
 */
class DefaultStreamConverter : StreamConverter {

    companion object {

        private val LOG = LoggerFactory.getLogger(DefaultStreamConverter::class.java)
    }

    /**
     * Convert a [MediaStream] to a [MediaContent] for the Kafka broker
     */
    override fun convert(stream: MediaStream?): MediaContent {
        if (stream == null) {
            return MediaContent.UndeterminedMediaContent
        }

        val mediaContent = stream.mediaContent
        if (mediaContent == null) {
            return MediaContent.UndeterminedMediaContent
        }

        // The id is read once and used by every branch except a VodContent that has a description.
        val id = mediaContent.id

        // Gen8 content is sorted by stream type, while all other content is sorted by its own
        // class.
        return if (mediaContent is Gen8MediaContent) {
            val type = stream.type
            if (type != null) {
                when (type) {
                    // REPLAY and VOD both give unlinear content, and mediaType goes through
                    // toPlaybackType, so REPLAY becomes StreamType.REPLAY.
                    MediaStream.StreamType.REPLAY,
                    MediaStream.StreamType.VOD -> {

                        MediaContent.UnlinearKafkaBrokerMediaContent(
                            contentId = id,
                            groupId = mediaContent.groupId,
                            storeId = mediaContent.storeId,
                            offerId = mediaContent.offerId,
                            mediaType = type.toPlaybackType()
                        )
                    }
                    // NPVR is reported as unsupported, so Gen8 recordings carry only their id even
                    // though toPlaybackType maps NPVR.
                    MediaStream.StreamType.NPVR -> {
                        MediaContent.UnsupportedKafkaBrokerMediaContent(
                            id
                        )
                    }
                    else -> {
                        // Every other type, such as LIVE or RADIO, also gives the unsupported
                        // variant.
                        MediaContent.UnsupportedKafkaBrokerMediaContent(
                            id
                        )
                    }
                }
            } else {
                MediaContent.UndeterminedMediaContent
            }

        } else {
            if (mediaContent is ChannelContent) {
                // Channels are reported as linear content, with the channel's epgId sent as
                // groupId.
                MediaContent.LinearKafkaBrokerMediaContent(
                    contentId = id,
                    channelName = mediaContent.title,
                    channelServiceId = mediaContent.serviceId,
                    channelLogicalNumber = mediaContent.channelNumber,
                    groupId = mediaContent.epgId
                )
            } else if (mediaContent is VodContent) {
                // The description, not the id, becomes contentId and the genre becomes groupId,
                // with mediaType fixed to NPVR. Without a description only the id is sent, as
                // unsupported content.
                val description = mediaContent.vodContentDescription
                if (description != null) {
                    MediaContent.UnlinearKafkaBrokerMediaContent(
                        contentId = description,
                        groupId = mediaContent.vodContentGenre,
                        storeId = "",
                        mediaType = StreamType.NPVR
                    )
                } else {
                    MediaContent.UnsupportedKafkaBrokerMediaContent(
                        id
                    )
                }
            } else {
                MediaContent.UnsupportedKafkaBrokerMediaContent(
                    id
                )
            }
        }
    }
}
