/*
 * Turns DASH event messages carrying SCTE-35 cues into EventMessage2 values. parseEventMessage
 * sorts messages by scheme URI and hands SCTE-35 payloads, read as UTF-8 text, to
 * parseScte35CueMessage, which walks the XML with one pull parser shared by every private helper.
 * Each helper starts on its element's start tag, reads the attributes, then advances the same
 * parser through the children, so the caller's loop continues from wherever the helper stopped. A
 * SpliceInfoSection comes either straight from the XML or from a Signal whose Base64 Binary
 * payload is decoded by HelpComponents. The result is reduced to one cue, built from a chosen
 * segmentation descriptor or, failing that, from a splice insert.
 */
package app.scte35

import android.text.TextUtils
import android.util.Base64
import android.util.Xml
import androidx.media3.extractor.metadata.emsg.EventMessage
import java.io.StringReader
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.regex.Pattern
import org.slf4j.LoggerFactory
import metadata.EventMessageParser
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import scte35.BreakDuration
import scte35.EventMessage2
import scte35.HelpComponents
import scte35.Program
import scte35.SegmentationDescriptor
import scte35.Signal
import scte35.SpliceDescriptor
import scte35.SpliceInfoSection
import scte35.SpliceInsert
import scte35.SpliceTime

object Scte35Parser {

    /**
     * Used to turn every SCTE-35 message payload into text before XML parsing.
     */
    val charset: Charset = Charsets.UTF_8
    /**
     * While false, callback-scheme messages fall through to the unknown-scheme branch of
     * parseEventMessage.
     */
    private var callbackEnabled = false
    /**
     * Group 1 holds the sign and groups 3, 5 and 7 the year, month and day digits. Inside the
     * optional T part, groups 10, 12 and 14 hold the hour, minute and second digits. The other
     * groups wrap the unit letters or the T part and are not read.
     */
    private val durationPattern =
        Pattern.compile("^(-)?P(([0-9]*)Y)?(([0-9]*)M)?(([0-9]*)D)?(T(([0-9]*)H)?(([0-9]*)M)?(([0-9.]*)S)?)?$")
    private val logger = LoggerFactory.getLogger(Scte35Parser::class.java)

    /**
     * Like the other is* checks, this is false for a null parser or for any event but a start tag,
     * so it can be called on every event of a loop.
     */
    private fun isBreakDuration(parser: XmlPullParser?): Boolean {
        // Names are compared with their prefix and without regard to case.
        return parser != null && parser.eventType == XmlPullParser.START_TAG && "scte35:BreakDuration".equals(
            parser.name,
            ignoreCase = true
        )
    }

    private fun isProgram(parser: XmlPullParser?): Boolean {
        return parser != null && parser.eventType == XmlPullParser.START_TAG && "scte35:Program".equals(
            parser.name,
            ignoreCase = true
        )
    }

    /**
     * Accepts the element with or without the scte35 prefix, unlike the other element checks.
     */
    private fun isSignal(parser: XmlPullParser?): Boolean {
        return parser != null && parser.eventType == XmlPullParser.START_TAG && ("scte35:Signal".equals(
            parser.name,
            ignoreCase = true
        ) || "Signal".equals(parser.name, ignoreCase = true))
    }

    /**
     * A top-level SpliceInfoSection counts only under the two XML scheme URIs. Under the xml+bin
     * scheme this returns false, so such a message must supply its section through a Signal.
     */
    private fun isSpliceInfoSection(parser: XmlPullParser?, schemeIdUri: String): Boolean {
        return parser != null && parser.eventType == XmlPullParser.START_TAG && "scte35:SpliceInfoSection".equals(
            parser.name,
            ignoreCase = true
        ) && (schemeIdUri.equals("urn:scte:scte35:2013:xml", ignoreCase = true) || schemeIdUri.equals(
            "urn:scte:scte35:2014:xml",
            ignoreCase = true
        ))
    }

    private fun isSpliceInsert(parser: XmlPullParser?): Boolean {
        return parser != null && parser.eventType == XmlPullParser.START_TAG && "scte35:SpliceInsert".equals(
            parser.name,
            ignoreCase = true
        )
    }

    private fun isSpliceTime(parser: XmlPullParser?): Boolean {
        return parser != null && parser.eventType == XmlPullParser.START_TAG && "scte35:SpliceTime".equals(
            parser.name,
            ignoreCase = true
        )
    }

    /**
     * Reads only the start tag's attributes and does not advance the parser. A missing duration
     * stays 0 and a missing autoReturn stays null. Example: duration 2700000 gives 30000.
     */
    private fun parseBreakDuration(parser: XmlPullParser): BreakDuration {
        var autoReturn: Boolean? = null
        var duration = 0L
        val attributeCount = parser.attributeCount
        for (i in 0 until attributeCount) {
            val attributeName = parser.getAttributeName(i)
            val attributeValue = parser.getAttributeValue(i)
            if ("autoReturn".equals(attributeName, ignoreCase = true)) {
                // toBoolean gives true only for "true" in any letter case, and false for every
                // other value. The duration is converted from 90 kHz ticks to milliseconds.
                autoReturn = attributeValue.toBoolean()
            } else if ("duration".equals(attributeName, ignoreCase = true)) {
                duration = attributeValue.toLong() / 90
            }
        }
        return BreakDuration(autoReturn, duration)
    }

    /**
     * Advances to the first end tag it meets and keeps the last SpliceTime start tag seen before
     * it. Without one, the Program holds the default SpliceTime().
     */
    private fun parseTimeSignal(parser: XmlPullParser): Program {
        var spliceTime = SpliceTime()
        while (parser.next() != XmlPullParser.END_TAG) {
            if (isSpliceTime(parser)) {
                spliceTime = parseSpliceTime(parser)
            }
        }
        return Program(spliceTime)
    }

    /**
     * Integer attributes throw NumberFormatException on non-numeric text. segmentationDuration
     * goes through parseDuration, so it may be either an ISO 8601 duration or a tick count.
     */
    private fun parseSegmentationDescriptor(parser: XmlPullParser): SegmentationDescriptor {
        var attributeValue: String
        var segmentationDuration = 0L
        var segmentationEventId: Int? = null
        var segmentationTypeId: Int? = null
        var segmentationUpidType: Int? = null
        var segmentationUpid: String? = null
        var segmentNum: Int? = null
        var segmentsExpected: Int? = null
        val attributeCount = parser.attributeCount
        for (i in 0 until attributeCount) {
            val attributeName = parser.getAttributeName(i)
            attributeValue = parser.getAttributeValue(i)
            if ("segmentationEventId".equals(attributeName, ignoreCase = true)) {
                segmentationEventId = attributeValue.toInt()
            } else if ("segmentationTypeId".equals(attributeName, ignoreCase = true)) {
                segmentationTypeId = attributeValue.toInt()
            } else if ("segmentationUpidType".equals(attributeName, ignoreCase = true)) {
                segmentationUpidType = attributeValue.toInt()
            } else if ("segmentationDuration".equals(attributeName, ignoreCase = true)) {
                segmentationDuration = parseDuration(attributeValue)
            } else if ("segmentNum".equals(attributeName, ignoreCase = true)) {
                segmentNum = attributeValue.toInt()
            } else if ("segmentsExpected".equals(attributeName, ignoreCase = true)) {
                segmentsExpected = attributeValue.toInt()
            }
        }
        // Children are consumed up to this descriptor's end tag or the end of the document, so the
        // caller's loop resumes after this descriptor.
        while (true) {
            // The descriptor ends at its own end tag, so the descriptors after it are read too.
            if (parser.next() == XmlPullParser.END_DOCUMENT || parser.eventType == XmlPullParser.END_TAG && "scte35:SegmentationDescriptor".equals(parser.name, ignoreCase = true)) {
                break
            }
            if (parser.eventType == XmlPullParser.TEXT) {
                // The last non-empty text becomes the UPID
                attributeValue = parser.text.trim { it <= ' ' }
                if (attributeValue.length > 0) {
                    segmentationUpid = attributeValue
                }
            }
        }

        return SegmentationDescriptor(
            segmentationEventId = segmentationEventId,
            segmentationTypeId = segmentationTypeId,
            segmentationUpidType = segmentationUpidType,
            segmentationDuration = segmentationDuration,
            segmentNum = segmentNum,
            segmentsExpected = segmentsExpected,
            segmentationUpid = segmentationUpid,
        )
    }

    /**
     * Consumes events up to the end of the document, not just to the Signal's end tag. Any later
     * SpliceInfoSection or Binary element is therefore read here too, and the last of each kind
     * wins.
     */
    private fun parseBinarySignal(
        parser: XmlPullParser,
        preferBinaryOverSpliceInfoSection: Boolean
    ): Signal {
        var spliceInfoSection: SpliceInfoSection? = null
        var xmlSpliceInfoSection: SpliceInfoSection? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && "scte35:SpliceInfoSection".equals(
                    parser.name,
                    ignoreCase = true
                )
            ) {
                xmlSpliceInfoSection = parseSpliceInfoSection(parser)
            } else if (parser.eventType == XmlPullParser.START_TAG && ("scte35:Binary".equals(
                    parser.name,
                    ignoreCase = true
                ) || "Binary".equals(parser.name, ignoreCase = true))
            ) {
                // nextText returns the element's text and leaves the parser on its end tag.
                var nextText = parser.nextText()
                nextText = nextText.trim { it <= ' ' }
                // Whitespace around the payload is trimmed before decoding. Malformed input
                // throws IllegalArgumentException, which parseScte35CueMessage wraps in
                // Scte35ParseException.
                val bytes = Base64.decode(nextText, Base64.DEFAULT)
                spliceInfoSection = HelpComponents.parseSpliceInfoSection(bytes)
            }
        }
        // When both sections are present, the binary one is kept unless
        // preferBinaryOverSpliceInfoSection is false. When only one is present, that one is kept.
        // When neither is, the Signal holds a null section, which the caller treats as having no
        // section.
        if (spliceInfoSection != null && xmlSpliceInfoSection != null) {
            if (!preferBinaryOverSpliceInfoSection) {
                spliceInfoSection = xmlSpliceInfoSection
            }
        } else if (spliceInfoSection == null) {
            spliceInfoSection = xmlSpliceInfoSection
        }
        return Signal(spliceInfoSection)
    }

    /**
     * ptsAdjustment defaults to 0 and the other numeric attributes to null. Child
     * SegmentationDescriptors are appended in document order, which later decides the
     * first-descriptor fallback, while a later SpliceInsert replaces an earlier one.
     */
    private fun parseSpliceInfoSection(parser: XmlPullParser): SpliceInfoSection {
        var ptsAdjustment = 0L
        var spliceInsert: SpliceInsert? = null
        var scte35Point: Long? = null
        val spliceDescriptors = ArrayList<SpliceDescriptor>()
        var protocolVersionInt: Int? = null
        var tierInt: Int? = null
        val attributeCount = parser.attributeCount
        for (i in 0 until attributeCount) {
            val attributeName = parser.getAttributeName(i)
            val attributeValue = parser.getAttributeValue(i)
            if ("scte35Point".equals(attributeName, ignoreCase = true)) {
                scte35Point = attributeValue.toLong()
            } else if ("protocolVersion".equals(attributeName, ignoreCase = true)) {
                protocolVersionInt = attributeValue.toInt()
            } else if ("ptsAdjustment".equals(attributeName, ignoreCase = true)) {
                ptsAdjustment = attributeValue.toLong()
            } else if ("tier".equals(attributeName, ignoreCase = true)) {
                tierInt = attributeValue.toInt()
            }
        }
        // Stops at this section's end tag or at the end of the document. The nested helpers each
        // stop at their own end tag, so a child's closing tag never ends this loop early.
        while (true) {
            if (parser.next() == XmlPullParser.END_DOCUMENT || parser.eventType == XmlPullParser.END_TAG && "scte35:SpliceInfoSection".equals(parser.name, ignoreCase = true)) {
                break
            }
            if (parser.eventType == XmlPullParser.START_TAG && "scte35:SegmentationDescriptor".equals(
                    parser.name,
                    ignoreCase = true
                )
            ) {
                val parseSegmentationDescriptor = parseSegmentationDescriptor(parser)
                spliceDescriptors.add(parseSegmentationDescriptor)
            } else if (isSpliceInsert(parser)) {
                spliceInsert = parseSpliceInsertEvent(parser)
            }
        }
        return SpliceInfoSection(
            spliceInsert = spliceInsert,
            scte35Point = scte35Point,
            ptsAdjustment = ptsAdjustment,
            protocolVersion = protocolVersionInt,
            tier = tierInt,
            spliceDescriptors = spliceDescriptors,
        )
    }

    /**
     * Absent attributes stay null. Boolean attributes that are present never become null, since
     * any value other than true turns into false.
     */
    private fun parseSpliceInsertEvent(parser: XmlPullParser): SpliceInsert {
        var breakDuration = BreakDuration()
        var program: Program? = null
        var spliceEventCancelIndicator: Boolean? = null
        var spliceImmediateFlag: Boolean? = null
        var outOfNetworkIndicator: Boolean? = null
        var spliceEventId: Int? = null
        var uniqueProgramId: Int? = null
        var availNum: Int? = null
        var availsExpected: Int? = null
        val attributeCount = parser.attributeCount
        for (i in 0 until attributeCount) {
            val attributeName = parser.getAttributeName(i)
            val attributeValue = parser.getAttributeValue(i)
            if ("spliceEventId".equals(attributeName, ignoreCase = true)) {
                spliceEventId = attributeValue.toInt()
            } else if ("spliceEventCancelIndicator".equals(attributeName, ignoreCase = true)) {
                spliceEventCancelIndicator = attributeValue.toBoolean()
            } else if ("outOfNetworkIndicator".equals(attributeName, ignoreCase = true)) {
                outOfNetworkIndicator = attributeValue.toBoolean()
            } else if ("spliceImmediateFlag".equals(attributeName, ignoreCase = true)) {
                spliceImmediateFlag = attributeValue.toBoolean()
            } else if ("uniqueProgramId".equals(attributeName, ignoreCase = true)) {
                uniqueProgramId = attributeValue.toInt()
            } else if ("availNum".equals(attributeName, ignoreCase = true)) {
                availNum = attributeValue.toInt()
            } else if ("availsExpected".equals(attributeName, ignoreCase = true)) {
                availsExpected = attributeValue.toInt()
            }
        }
        // A BreakDuration is read without advancing, so its end tag is simply passed by this loop.
        // A Program child is handed to parseTimeSignal, and a later one replaces an earlier one.
        while (true) {
            if (parser.next() == XmlPullParser.END_DOCUMENT || parser.eventType == XmlPullParser.END_TAG && "scte35:SpliceInsert".equals(parser.name, ignoreCase = true)) {
                break
            } else if (isBreakDuration(parser)) {
                breakDuration = parseBreakDuration(parser)
            } else if (isProgram(parser)) {
                program = parseTimeSignal(parser)
            }
        }
        // Without a Program child, the default SpliceTime() is used.
        val spliceTime = program?.spliceTime ?: SpliceTime()
        return SpliceInsert(
            spliceEventId,
            spliceEventCancelIndicator,
            outOfNetworkIndicator,
            spliceTime = spliceTime,
            spliceImmediateFlag = spliceImmediateFlag,
            breakDuration = breakDuration,
            uniqueProgramId = uniqueProgramId,
            availNum = availNum,
            availsExpected = availsExpected
        )
    }

    /**
     * Only ptsTime is read, and its presence sets the flag. Example: ptsTime 900000 gives 10000
     * with the flag true, while an element without the attribute gives false and 0.
     */
    private fun parseSpliceTime(parser: XmlPullParser): SpliceTime {
        var timeSpecifiedFlag = false
        var ptsTime = 0L
        val attributeCount = parser.attributeCount
        for (i in 0 until attributeCount) {
            val attributeName = parser.getAttributeName(i)
            val attributeValue = parser.getAttributeValue(i)
            if ("ptsTime".equals(attributeName, ignoreCase = true)) {
                val parseLong = attributeValue.toLong()
                ptsTime = parseLong / 90
                timeSpecifiedFlag = true
            }
        }
        return SpliceTime(timeSpecifiedFlag, ptsTime)
    }

    // ISO 8601 duration in milliseconds, otherwise a 90 kHz tick count
    private fun parseDuration(text: String): Long {
        // Example: PT1M30.5S matches, with minutes giving 60 s and seconds adding 30.5, so 90.5 ×
        // 1000 = 90500 ms; -PT1S gives -1000. Any fraction of a millisecond is dropped by toLong.
        val matcher = durationPattern.matcher(text)
        if (matcher.matches()) {
            val isNegative = !TextUtils.isEmpty(matcher.group(1))
            val years = matcher.group(3)
            // Years and months use fixed lengths in seconds, so P1Y gives 31556908 s while P12M
            // gives 12 × 2629739 = 31556868 s.
            val secondsUpToYears = if (years != null) java.lang.Double.parseDouble(years) * 3.1556908E7 else 0.0
            val months = matcher.group(5)
            val secondsUpToMonths = secondsUpToYears + (if (months != null) java.lang.Double.parseDouble(months) * 2629739.0 else 0.0)
            val days = matcher.group(7)
            val secondsUpToDays =
                secondsUpToMonths + (if (days != null) java.lang.Double.parseDouble(days) * 86400.0 else 0.0)
            val hours = matcher.group(10)
            val secondsUpToHours = secondsUpToDays + (if (hours != null) java.lang.Double.parseDouble(
                hours
            ) * 3600.0 else 0.0)
            val minutes = matcher.group(12)
            val secondsUpToMinutes =
                secondsUpToHours + (if (minutes != null) java.lang.Double.parseDouble(minutes) * 60.0 else 0.0)
            val seconds = matcher.group(14)
            val millis = ((secondsUpToMinutes + (if (seconds != null) java.lang.Double.parseDouble(seconds) else 0.0)) * 1000).toLong()
            return if (isNegative) -millis else millis
        }
        // Text that is not an ISO duration is read as a tick count, so 2700000 gives 30000. Any
        // other text throws NumberFormatException.
        return java.lang.Long.parseLong(text) / 90
    }

    /**
     * Dispatches on schemeIdUri, compared without regard to case. The three SCTE-35 schemes go to
     * parseScte35CueMessage, and the callback scheme goes to EventMessageParser only while
     * callbackEnabled is true. Every other scheme yields an UnknownMessage rather than an
     * exception.
     */
    @Throws(Scte35ParseException::class)
    fun parseEventMessage(
        eventMessage: EventMessage,
        preferBinaryOverSpliceInfoSection: Boolean
    ): EventMessage2 {
        val id = eventMessage.id
        val schemeIdUri = eventMessage.schemeIdUri
        return if (schemeIdUri.equals(
                "urn:scte:scte35:2013:xml",
                ignoreCase = true
            ) || schemeIdUri.equals(
                "urn:scte:scte35:2014:xml",
                ignoreCase = true
            ) || schemeIdUri.equals("urn:scte:scte35:2014:xml+bin", ignoreCase = true)
        ) {
            try {
                // messageData is read as UTF-8 text, and the same text is parsed whichever of the
                // three SCTE-35 schemes matched.
                val scte35CueMessage = String(eventMessage.messageData, charset)
                parseScte35CueMessage(
                    id,
                    schemeIdUri,
                    scte35CueMessage,
                    preferBinaryOverSpliceInfoSection
                )
            } catch (e: UnsupportedEncodingException) {
                throw Scte35ParseException(
                    "parseEventMessage",
                    "UnsupportedEncodingException ${e.message}"
                )
            }
        } else if (this.callbackEnabled && schemeIdUri.equals(
                "urn:mpeg:dash:event:callback:2015",
                ignoreCase = true
            )
        ) {
            EventMessageParser.parseEvent(id, eventMessage)
        } else {
            EventMessage2.UnknownMessage(id, schemeIdUri, "Unknown schemeIdUri")
        }
    }

    /**
     * Throws Scte35ParseException when parsing fails or when neither a segmentation descriptor nor
     * a splice insert is found.
     */
    @Throws(Scte35ParseException::class)
    fun parseScte35CueMessage(
        id: Long,
        schemeIdUri: String,
        scte35Xml: String,
        preferBinaryOverSpliceInfoSection: Boolean
    ): EventMessage2.Scte35CueMessage {
        var spliceInfoSection: SpliceInfoSection? = null
        var signal: Signal? = null
        val newPullParser = Xml.newPullParser()
        try {
            // Namespace processing is off, so element names arrive with their scte35: prefix,
            // which is why every check compares the prefixed name.
            newPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false)
            newPullParser.setInput(StringReader(scte35Xml))
            // At the top level, a later SpliceInfoSection or Signal replaces an earlier one.
            while (newPullParser.next() != XmlPullParser.END_DOCUMENT) {
                if (isSpliceInfoSection(newPullParser, schemeIdUri)) {
                    spliceInfoSection = parseSpliceInfoSection(newPullParser)
                } else if (isSignal(newPullParser)) {
                    signal = parseBinarySignal(
                        newPullParser,
                        preferBinaryOverSpliceInfoSection
                    )
                }
            }
        } catch (e: XmlPullParserException) {
            throw Scte35ParseException("parseScte35CueMessage", "XmlPullParserException ${e.message}")
        } catch (e: IllegalArgumentException) {
            // NumberFormatException from a non-numeric attribute is a subclass of
            // IllegalArgumentException, so it also ends here.
            throw Scte35ParseException("parseScte35CueMessage", "IllegalArgumentException ${e.message}")
        } catch (e: Exception) {
            throw Scte35ParseException("parseScte35CueMessage", "Exception ${e.message}")
        }
        var segmentationDescriptor: SegmentationDescriptor? = null
        // A top-level section is preferred over the one from a Signal regardless of
        // preferBinaryOverSpliceInfoSection, which only chooses between the two sections inside a
        // Signal.
        val section = spliceInfoSection ?: signal?.spliceInfoSection
        if (section == null) {
            throw Scte35ParseException(
                "SCTE35Parser",
                "Not possible to generate a SCTE35CueMessage from parsing"
            )
        }

        val segmentationDescriptors = section.spliceDescriptors.filterIsInstance<SegmentationDescriptor>().toList()

        if (segmentationDescriptors.isNotEmpty()) {
            var preferredDescriptor: SegmentationDescriptor? = null
            // Example: descriptors typed 0x30, 0x22 and 0x34 in that order. 0x30 is picked first,
            // 0x22 replaces it, and 0x34 is skipped because a choice already exists, so 0x22 is
            // used. With types 0x10 and 0x11 nothing is picked and the first descriptor is used. A
            // lone descriptor skips this loop.
            if (segmentationDescriptors.size > 1) {
                for (spliceDescriptor in section.spliceDescriptors) {
                    if (spliceDescriptor is SegmentationDescriptor) {
                        val segmentationTypeId = spliceDescriptor.segmentationTypeId
                        // Type 0x22 always wins; 0x30, 0x34 and 0x36 only when nothing was picked yet
                        if ((segmentationTypeId == null || segmentationTypeId != 0x22) &&
                                ((segmentationTypeId == null || segmentationTypeId != 0x30) &&
                                (segmentationTypeId == null || segmentationTypeId != 0x34) &&
                                (segmentationTypeId == null || segmentationTypeId != 0x36) ||
                                preferredDescriptor != null)) {
                            continue
                        }
                        preferredDescriptor = spliceDescriptor
                    }
                }
            }
            segmentationDescriptor = if (preferredDescriptor == null) {
                segmentationDescriptors[0]
            } else {
                preferredDescriptor
            }

            val segmentationEventId = segmentationDescriptor.segmentationEventId
            val presType = segmentationDescriptor.segmentationTypeId
            val ptsAdjustment = section.ptsAdjustment
            val timeSignal = section.timeSignal
            // Example: ptsAdjustment 100 and a time-signal ptsTime of 5000 give 5100. Without a
            // time signal, only ptsAdjustment remains.
            val ptsTime = ptsAdjustment + (timeSignal?.spliceTime?.ptsTime ?: 0L)
            val segmentationDuration = segmentationDescriptor.segmentationDuration
            val segmentNum = segmentationDescriptor.segmentNum
            val segmentsExpected = segmentationDescriptor.segmentsExpected
            // The descriptor's segmentationEventId becomes the cue id when present; otherwise the
            // event message id is kept.
            return EventMessage2.Scte35CueMessage(segmentationEventId?.toLong() ?: id, schemeIdUri, presType, ptsTime, segmentationDuration, segmentNum, segmentsExpected)
        }

        // Reached only when the section has no segmentation descriptor. The cue is then typed 0x22
        // and takes its duration and avail counts from the insert.
        val spliceInsert = section.spliceInsert
        if (spliceInsert != null) {
            return EventMessage2.Scte35CueMessage(
                id,
                schemeIdUri,
                0x22,
                spliceInsert.spliceTime.ptsTime + section.ptsAdjustment,
                spliceInsert.breakDuration.duration,
                spliceInsert.availNum,
                spliceInsert.availsExpected
            )
        }

        // Neither a segmentation descriptor nor a splice insert was found in the chosen section.
        throw Scte35ParseException("SCTE35Parser", "Not possible to generate a SCTE35CueMessage from parsing")
    }

    /**
     * The message joins the two parts as source, a colon, then the detail.
     */
    class Scte35ParseException(source: String, message: String) : Exception("$source: $message")
}
