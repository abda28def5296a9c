/*
 * Builds SCTE-35 input in two forms: a splice_insert section packed bit by bit with BitWriter, and
 * inline XML. It feeds that input to Scte35Parser's two entry points, or straight to
 * HelpComponents and Scte35Reader. A binary section travels Base64-encoded inside the Signal
 * element of a media3 EventMessage under the xml+bin scheme, while XML sections go to
 * parseScte35CueMessage as text. The assertions fix the conversion from 90 kHz ticks to
 * milliseconds, the descriptor an XML section takes its cue from, and the exceptions for short or
 * empty sections and for reads past the end.
 */
package app.scte35

import android.app.Application
import android.util.Base64
import androidx.media3.extractor.metadata.emsg.EventMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import scte35.EventMessage2
import scte35.HelpComponents
import scte35.Scte35ByteArray
import scte35.Scte35Reader

/**
 * SCTE-35 cues as DASH manifests carry them: XML splice info sections and binary
 * splice_info_section() payloads in a Signal, read into ad-break cues (type, time, duration).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class Scte35ParserTest {

    /** Writes bits most significant first, as the SCTE-35 syntax lays them out. */
    private class BitWriter {
        private val bytes = ArrayList<Byte>()
        /**
         * Holds the byte being filled, with used counting its bits; both stay between 0 and 7 bits
         * from one call to the next.
         */
        private var current = 0
        private var used = 0
        fun bits(value: Long, count: Int) = apply {
            for (i in count - 1 downTo 0) {
                // Shifts in bit i of value, so value 5 with count 3 appends 1, 0, 1; any bits of
                // value above count are dropped.
                current = (current shl 1) or ((value ushr i) and 1L).toInt()
                // Flushes a byte at every eighth bit, so one byte can be completed across several
                // calls.
                if (++used == 8) { bytes.add(current.toByte()); current = 0; used = 0 }
            }
        }
        /**
         * Fails unless the bits fill whole bytes. The header below adds up to 112 bits (14 bytes),
         * the command to 160 bits (20 bytes) and the tail to 48 bits (6 bytes).
         */
        fun toByteArray(): ByteArray { check(used == 0); return bytes.toByteArray() }
    }

    /** A splice_insert section: event 77, out of network, splice at [ptsTicks], break of [durationTicks]. */
    private fun spliceInsertSection(ptsTicks: Long, durationTicks: Long): ByteArray {
        // The command is packed first because its byte count, 20, goes into the 12-bit command
        // length field of the header.
        val command = BitWriter()
            .bits(77, 32).bits(0, 1).bits(0x7F, 7)              // event id, not cancelled
            .bits(1, 1).bits(1, 1).bits(1, 1).bits(0, 1).bits(1, 1).bits(7, 3) // out, program, duration, not immediate
            .bits(1, 1).bits(0x3F, 6).bits(ptsTicks, 33)         // splice_time()
            .bits(1, 1).bits(0x3F, 6).bits(durationTicks, 33)    // break_duration()
            .bits(5, 16).bits(1, 8).bits(2, 8)                   // program id, avail 1 of 2
            .toByteArray()
        // The header, the command and a tail holding a zero descriptor loop length and the CRC are
        // joined into one 40-byte section.
        return BitWriter()
            .bits(0xFC, 8).bits(0, 1).bits(0, 1).bits(3, 2).bits(0, 12)
            .bits(0, 8).bits(0, 1).bits(0, 6).bits(0, 33)       // protocol, not encrypted, pts_adjustment 0
            .bits(0, 8).bits(0xFFF, 12).bits(command.size.toLong(), 12).bits(0x05, 8)
            .toByteArray() + command + BitWriter().bits(0, 16).bits(0x12345678, 32).toByteArray()
    }

    @Test
    fun aBinarySpliceInsertBecomesABreakStartCueInMilliseconds() {
        // NO_WRAP keeps the Base64 text on one line inside the XML element.
        val binary = Base64.encodeToString(spliceInsertSection(ptsTicks = 900_000, durationTicks = 2_700_000), Base64.NO_WRAP)
        val xml = """<scte35:Signal xmlns:scte35="urn:scte:scte35:2014:xml+bin"><scte35:Binary>$binary</scte35:Binary></scte35:Signal>"""
        // The event id 9 is what the cue's id is read from.
        val message = EventMessage("urn:scte:scte35:2014:xml+bin", "", 0, 9, xml.toByteArray())

        val cue = Scte35Parser.parseEventMessage(message, true) as EventMessage2.Scte35CueMessage

        // A splice insert with no descriptor still yields type 0x22, which is 34, the same value
        // as the segmentationTypeId picked in the descriptor test below.
        assertEquals(0x22, cue.type)
        assertEquals(9L, cue.id)
        assertEquals(10_000L, cue.presentationTimeMs)   // 900000 ticks of 90 kHz
        // 2,700,000 / 90 = 30,000 ms, the break_duration written into the section.
        assertEquals(30_000L, cue.durationMs)
    }

    @Test
    fun anXmlSpliceInsertBecomesABreakStartCueInMilliseconds() {
        val xml = """
            <scte35:SpliceInfoSection ptsAdjustment="0">
              <scte35:SpliceInsert spliceEventId="77" outOfNetworkIndicator="true" availNum="1" availsExpected="2">
                <scte35:Program><scte35:SpliceTime ptsTime="900000"/></scte35:Program>
                <scte35:BreakDuration autoReturn="true" duration="2700000"/>
              </scte35:SpliceInsert>
            </scte35:SpliceInfoSection>""".trimIndent()
        val cue = Scte35Parser.parseScte35CueMessage(9, "urn:scte:scte35:2014:xml", xml, false)

        assertEquals(0x22, cue.type)
        assertEquals(10_000L, cue.presentationTimeMs)
        assertEquals(30_000L, cue.durationMs)           // 2700000 ticks of 90 kHz, as the binary form
    }

    @Test
    fun aBinarySectionIsReadFieldByField() {
        // The 90 and 180 ticks read back as 1 and 2, so HelpComponents already returns these times
        // in milliseconds.
        val section = HelpComponents.parseSpliceInfoSection(spliceInsertSection(ptsTicks = 90, durationTicks = 180))
        val insert = section.spliceInsert!!
        assertEquals(77, insert.spliceEventId)
        assertEquals(true, insert.outOfNetworkIndicator)
        assertEquals(1L, insert.spliceTime.ptsTime)
        assertEquals(2L, insert.breakDuration.duration)
        assertEquals(1, insert.availNum)
        assertEquals(2, insert.availsExpected)
        assertEquals(0x12345678L, section.cRC32)
    }

    @Test
    fun aTruncatedSectionIsAParseError() {
        val bytes = spliceInsertSection(90, 180)
        try {
            // Dropping 10 of the 40 bytes removes the 6-byte tail and the last 4 bytes of the
            // command.
            HelpComponents.parseSpliceInfoSection(bytes.copyOf(bytes.size - 10))
            fail("a section shorter than declared must not parse")
        } catch (e: Scte35Parser.Scte35ParseException) {
            assertTrue(e.message!!.contains("SpliceInfoSection"))
        }
    }

    @Test
    fun anXmlSectionPrefersTheBreakStartDescriptorAndAddsThePtsAdjustment() {
        // The section has two descriptors, type 48 lasting 15 s and type 34 lasting 90.5 s; the
        // cue must come from the second.
        val xml = """
            <scte35:SpliceInfoSection ptsAdjustment="500" tier="4095">
              <scte35:TimeSignal><scte35:SpliceTime ptsTime="900000"/></scte35:TimeSignal>
              <scte35:SegmentationDescriptor segmentationEventId="31" segmentationTypeId="48" segmentationDuration="PT15S"/>
              <scte35:SegmentationDescriptor segmentationEventId="32" segmentationTypeId="34" segmentationDuration="PT1M30.5S" segmentNum="1" segmentsExpected="3"/>
            </scte35:SpliceInfoSection>""".trimIndent()
        val cue = Scte35Parser.parseScte35CueMessage(5, "urn:scte:scte35:2014:xml", xml, false)

        assertEquals(0x22, cue.type)
        // The id is the chosen descriptor's segmentationEventId, not the 5 passed in.
        assertEquals(32L, cue.id)
        // PT1M30.5S is 60 + 30.5 = 90.5 s, so 90,500 ms, not the first descriptor's 15 s.
        assertEquals(90_500L, cue.durationMs)
        assertEquals(500L, cue.presentationTimeMs)  // the XML time signal is not read: the adjustment alone
    }

    @Test
    fun aSectionWithoutDescriptorOrInsertIsRejected() {
        try {
            // The section has neither a SegmentationDescriptor nor a SpliceInsert, so no cue can
            // be built from it.
            Scte35Parser.parseScte35CueMessage(1, "urn:scte:scte35:2014:xml", "<scte35:SpliceInfoSection ptsAdjustment=\"0\"/>", false)
            fail()
        } catch (e: Scte35Parser.Scte35ParseException) {
            assertTrue(e.message!!.startsWith("SCTE35Parser"))
        }
    }

    @Test
    fun anUnknownSchemeIsNotAnError() {
        // A scheme that is not one of the SCTE-35 ones maps to UnknownMessage instead of throwing,
        // even with empty data.
        val message = EventMessage("urn:example:other", "", 0, 3, ByteArray(0))
        assertTrue(Scte35Parser.parseEventMessage(message, true) is EventMessage2.UnknownMessage)
    }

    @Test
    fun bitsAreReadMostSignificantFirstAcrossBytes() {
        // The two bytes give 16 bits, and the three reads below take 3 + 9 + 4 of them, so the
        // fourth read finds nothing left.
        val array = Scte35ByteArray(byteArrayOf(0xA5.toByte(), 0xF0.toByte()).iterator(), 0, 0)
        assertEquals(5, Scte35Reader.readBits(array, 3))      // 101
        // This read spans the byte boundary, taking the first byte's remaining five bits and four
        // bits of the second.
        assertEquals(0x5F, Scte35Reader.readBits(array, 9))   // 0 0101 1111
        assertEquals(0, Scte35Reader.readBits(array, 4))
        try {
            // With the iterator exhausted, its NoSuchElementException surfaces directly.
            Scte35Reader.readBits(array, 1)
            fail("reading past the end must fail")
        } catch (e: NoSuchElementException) {
        }
    }
}
