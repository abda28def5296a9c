package metadata

import android.net.Uri
import androidx.media3.extractor.metadata.emsg.EventMessage
import org.slf4j.LoggerFactory
import scte35.EventMessage2
import app.scte35.Scte35Parser
import java.net.MalformedURLException

/**
 * Parser of used [EventMessage]
 */
object EventMessageParser {

    private val logger = LoggerFactory.getLogger(EventMessageParser::class.java)

    /**
     * Parse the given event message [EventMessage] to its corresponding
     * callback message [EventMessage2.CallbackMessage]
     *
     * @return always return an instance of the given type
     */
    fun parseEvent(id: Long, eventMessage: EventMessage): EventMessage2.CallbackMessage {
        var url: Uri? = null
        try {
            // The message data is decoded with the SCTE-35 parser's charset before being parsed as
            // a URI.
            url = Uri.parse(eventMessage.messageData.toString(Scte35Parser.charset))
        } catch (ignore: MalformedURLException) {
        }
        // If parsing throws, url stays null and urlCallback becomes an empty string. Start time
        // and duration are always zero.
        return EventMessage2.CallbackMessage(
            id = id,
            presentationTimeMs = 0,
            durationMs = 0,
            url = url?.toString() ?: ""
        )
    }
}
