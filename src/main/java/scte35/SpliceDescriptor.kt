/*
 * Reads one splice descriptor from a Scte35ByteArray stream and returns it as one of the
 * SpliceDescriptor subtypes. parse reads the tag and length bytes, then a four-byte identifier,
 * and dispatches on the tag to a private reader for that subtype, or to
 * SegmentationDescriptorParser for tag 0x2. Each reader consumes its fields in wire order from the
 * shared, position-tracking byte array and builds the matching data class. After the reader
 * returns, parse compares the bits consumed with descriptorLength and skips any unread tail, so
 * the stream ends up at the start of the next descriptor.
 */
package scte35

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.scte35.Scte35Parser

/**
 * Each subtype carries the tag, length and identifier read by parse plus its own payload fields,
 * and a when over this sealed hierarchy can cover every case without an else branch.
 */
sealed class SpliceDescriptor {

    data class AudioDescriptor(
        var spliceDescriptorTag: Int?,
        var descriptorLength: Int?,
        var identifier: Int?,
        var audioCount: Int?) : SpliceDescriptor()

    data class AvailableDescriptor(
        var spliceDescriptorTag: Int?,
        var descriptorLength: Int?,
        var identifier: Int?,
        var providerAvailId: Int?) : SpliceDescriptor()

    data class DTMFDescriptor(
        var spliceDescriptorTag: Int?,
        var descriptorLength: Int?,
        var identifier: Int?,
        var preroll: Int?
        , var dtmfCount: Int?,
        val dtmfChar: String) : SpliceDescriptor()

    data class PrivateDescriptor(
         var spliceDescriptorTag: Int?,
         var descriptorLength: Int?,
         var identifier: Int?,
        var privateBytes: String) : SpliceDescriptor()

    data class TimeDescriptor(
        var spliceDescriptorTag: Int?,
        var descriptorLength: Int?,
        var identifier: Int?,
        var taiSeconds: Long?, 
        var taiNs: Long?
        , var utcOffset: Int?): SpliceDescriptor()

    object SpliceDescriptorParser {
        private val logger: Logger = LoggerFactory.getLogger(SpliceDescriptorParser::class.java)

        /**
         * Reads one byte: the count in its first 4 bits and 4 reserved bits; anything the
         * descriptor holds after that byte is skipped by parse.
         */
        private fun parseAudioDescriptor(spliceDescriptorTag: Int, descriptorLength: Int,
                                         identifier: Int, scte35ByteArray: Scte35ByteArray): AudioDescriptor {
            val audioCount = Scte35Reader.readBits(scte35ByteArray, 4)

            /* skipping reserved 4 bits */Scte35Reader.readBits(scte35ByteArray, 4)

            return AudioDescriptor(spliceDescriptorTag, descriptorLength, identifier, audioCount)
        }

        private fun parseAvailableDescriptor(spliceDescriptorTag: Int, descriptorLength: Int,
                                             identifier: Int, scte35ByteArray: Scte35ByteArray): AvailableDescriptor {
            val providerAvailId = Scte35Reader.readBytes(scte35ByteArray, 4)

            return AvailableDescriptor(spliceDescriptorTag, descriptorLength, identifier, providerAvailId)
        }

        /**
         * Reads preroll as one byte, then a 3-bit count and 5 reserved bits, then that many
         * characters; with dtmfCount 2 the payload after the identifier is 1 + 1 + 2 = 4 bytes.
         */
        private fun parseDtmfDescriptor(spliceDescriptorTag: Int, descriptorLength: Int, identifier: Int,
                                        scte35ByteArray: Scte35ByteArray): DTMFDescriptor {
            val preroll = Scte35Reader.readUnsignedByte(scte35ByteArray)
            val dtmfCount = Scte35Reader.readBits(scte35ByteArray, 3)

            /* skipping reserved 5 bits */Scte35Reader.readBits(scte35ByteArray, 5)
            val dtmfChar = Scte35Reader.readString(scte35ByteArray, dtmfCount)

            return DTMFDescriptor(spliceDescriptorTag, descriptorLength, identifier, preroll, dtmfCount, dtmfChar)
        }

        private fun parsePrivateDescriptor(spliceDescriptorTag: Int, descriptorLength: Int, identifier: Int,
                                           scte35ByteArray: Scte35ByteArray): PrivateDescriptor {
            // descriptorLength includes the 4 identifier bytes already read, so a length of 12
            // leaves 8 bytes of private data.
            val privateBytes = Scte35Reader.readString(scte35ByteArray, descriptorLength - 4)

            return PrivateDescriptor(spliceDescriptorTag, descriptorLength, identifier, privateBytes)
        }

        /**
         * The payload is 48 + 32 + 16 = 96 bits, so together with the identifier a well-formed
         * length is 16.
         */
        private fun parseTimeDescriptor(spliceDescriptorTag: Int, descriptorLength: Int, identifier: Int,
                                        scte35ByteArray: Scte35ByteArray): TimeDescriptor {
            val taiSeconds = Scte35Reader.readBitsAsLong(scte35ByteArray, 48)
            val taiNs = Scte35Reader.readBitsAsLong(scte35ByteArray, 32)
            val utcOffset = Scte35Reader.readBytes(scte35ByteArray, 2)

            return TimeDescriptor(spliceDescriptorTag, descriptorLength, identifier, taiSeconds, taiNs, utcOffset)
        }

        fun parse(scte35ByteArray: Scte35ByteArray): SpliceDescriptor {
            val spliceDescriptorTag = Scte35Reader.readUnsignedByte(scte35ByteArray)
            val descriptorLength = Scte35Reader.readUnsignedByte(scte35ByteArray)

            // The mark is taken after tag and length but before the identifier, because
            // descriptorLength counts everything from the identifier on; it holds consumedBits, a
            // bit count.
            val bytesBefore = scte35ByteArray.consumedBits

            val identifier = Scte35Reader.readBytes(scte35ByteArray, 4)
            // identifier other than "CUEI": consume the bytes as private data, then reject
            if (identifier != 0x43554549) {
                parsePrivateDescriptor(spliceDescriptorTag, descriptorLength,
                        identifier, scte35ByteArray)
                throw Scte35Parser.Scte35ParseException("SpliceDescriptor",
                         "Unknown Splice Descriptor Identifier")
            }

            val spliceDescriptor: SpliceDescriptor
            when (spliceDescriptorTag) {
                0x0 -> spliceDescriptor = parseAvailableDescriptor(spliceDescriptorTag, descriptorLength, identifier, scte35ByteArray)
                0x1 -> spliceDescriptor = parseDtmfDescriptor(spliceDescriptorTag, descriptorLength, identifier, scte35ByteArray)
                0x2 -> spliceDescriptor = SegmentationDescriptorParser.parse(spliceDescriptorTag, descriptorLength, identifier, scte35ByteArray)
                0x3 -> spliceDescriptor =
                        parseTimeDescriptor(spliceDescriptorTag, descriptorLength, identifier, scte35ByteArray)
                0x4 -> spliceDescriptor = parseAudioDescriptor(spliceDescriptorTag, descriptorLength, identifier, scte35ByteArray)
                        else -> {
                    throw Scte35Parser.Scte35ParseException("SpliceDescriptor",  "Unknown Descriptor Tag")
                }

            }

            /* skip remaining descriptor bytes */
            val bytesRead = scte35ByteArray.consumedBits - bytesBefore
            // Example: an available descriptor with length 10 reads 32 identifier bits and 32 id
            // bits, 64 in all, so 16 bits are skipped below; a reader that consumes exactly 80
            // bits leaves nothing to skip, and when more than 80 were consumed nothing is read.
            val expectedBits = descriptorLength * 8

            when {
                bytesRead == expectedBits -> {
                }
                bytesRead < expectedBits -> {
                    val remainingBits = expectedBits - bytesRead
                    Scte35Reader.readBits(scte35ByteArray, remainingBits)
                }
                else -> {
                }
            }


            return spliceDescriptor
        }
    }

    private companion object
}
