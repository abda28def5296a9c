/*
 * Reads the section's fields in bit order through Scte35Reader over a Scte35ByteArray, whose
 * consumedBits lets the code measure what each part used. The command goes to the splice insert or
 * time signal parser, or is skipped, and is then padded to its declared length so the descriptor
 * loop starts at the right offset. Descriptors are parsed until the loop's byte count is used up,
 * and the CRC is read last and stored. Data that ends early is caught as NoSuchElementException.
 */
package scte35

import app.scte35.Scte35Parser.Scte35ParseException

/**
 * Decodes a binary splice_info_section() (SCTE-35, the payload of a scte35:Binary element) with the
 * command and descriptor parsers of this package. Times are given in milliseconds, as the other
 * parsers give them.
 */
object HelpComponents {

    private const val SPLICE_NULL = 0x00
    private const val SPLICE_INSERT = 0x05
    private const val TIME_SIGNAL = 0x06

    fun parseSpliceInfoSection(bytes: ByteArray): SpliceInfoSection {
        // An empty array is rejected before any read.
        if (bytes.isEmpty()) {
            throw Scte35ParseException("SpliceInfoSection", "Empty section")
        }
        val array = Scte35ByteArray(bytes.iterator(), 0, 0)
        try {
            val section = SpliceInfoSection()
            section.tableId = Scte35Reader.readUnsignedByte(array)
            // 0xFC is the only table_id accepted; any other value ends the parse.
            if (section.tableId != 0xFC) {
                throw Scte35ParseException("SpliceInfoSection", "Invalid table_id ${section.tableId}")
            }
            section.sectionSyntaxIndicator = Scte35Reader.readBoolean(array)
            section.privateIndicator = Scte35Reader.readBoolean(array)
            section.sapType = Scte35Reader.readBits(array, 2)
            section.sectionLength = Scte35Reader.readBits(array, 12)
            section.protocolVersion = Scte35Reader.readUnsignedByte(array)
            section.encryptedPacket = Scte35Reader.readBoolean(array)
            section.encryptionAlgorithm = Scte35Reader.readBits(array, 6)
            // 90 kHz ticks to milliseconds
            section.ptsAdjustment = Scte35Reader.readBitsAsLong(array, 33) / 90
            section.cwIndex = Scte35Reader.readUnsignedByte(array)
            section.tier = Scte35Reader.readBits(array, 12)
            section.spliceCommandLength = Scte35Reader.readBits(array, 12)
            section.spliceCommandType = Scte35Reader.readUnsignedByte(array)
            // The whole header is read before this check, so an encrypted section never reaches a
            // command parser.
            if (section.encryptedPacket == true) {
                throw Scte35ParseException("SpliceInfoSection", "Encrypted sections are not supported")
            }
            // Marks where the command starts so the bytes a command parser used can be measured
            // afterwards.
            val commandStart = array.consumedBits
            when (section.spliceCommandType) {
                SPLICE_NULL -> {}
                SPLICE_INSERT -> section.spliceInsert = SpliceInsertParser.decode(array)
                TIME_SIGNAL -> section.timeSignal = TimeSignalParser.decode(array)
                else -> {
                    // Other commands (schedule, bandwidth reservation, private) are skipped by
                    // their declared length.
                    val length = section.spliceCommandLength
                    // With 0xFFF there is no byte count to skip an unknown command by, so the
                    // parse stops.
                    if (length == 0xFFF) {
                        throw Scte35ParseException("SpliceInfoSection", "Unknown command length")
                    }
                    repeat(length) { Scte35Reader.readByte(array) }
                }
            }
            val commandBytes = (array.consumedBits - commandStart) / 8
            // When a parser used fewer bytes than declared, the rest is skipped. For example, with
            // 20 declared and 17 read, three bytes are skipped.
            if (section.spliceCommandLength != 0xFFF && commandBytes < section.spliceCommandLength) {
                repeat(section.spliceCommandLength - commandBytes) { Scte35Reader.readByte(array) }
            }
            section.descriptorLoopLength = Scte35Reader.readBytes(array, 2)
            val loopStart = array.consumedBits
            // The loop stops once the bytes consumed since loopStart reach the declared length; a
            // length of 0 gives no descriptors.
            while ((array.consumedBits - loopStart) / 8 < section.descriptorLoopLength) {
                section.spliceDescriptors.add(SpliceDescriptor.SpliceDescriptorParser.parse(array))
            }
            section.cRC32 = Scte35Reader.readBytesAsLong(array, 4)
            return section
        } catch (e: NoSuchElementException) {
            throw Scte35ParseException("SpliceInfoSection", "Section shorter than declared")
        }
    }
}
