package app.tracking.kafka

import app.media.content.MediaContent
import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Turns the stream a player plays into the content the Kafka broker's reports describe.
 */
interface StreamConverter {

    fun convert(stream: MediaStream?): MediaContent
}
