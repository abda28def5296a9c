/*
 * Parses the body of a segmentation descriptor from a Scte35ByteArray into a
 * SegmentationDescriptor; the caller passes the tag, length and identifier in as arguments. parse
 * reads the fields in wire order through the reader extensions. It mixes bit fields and byte
 * fields, so every group of flags has to fill a whole byte before the next byte read. A UPID type
 * or segmentation type that is missing from the two maps built in init raises
 * Scte35ParseException, and so does component mode. The UPID bytes are consumed and discarded, so
 * segmentationUpid and dataBase64Encoded stay null.
 */
package scte35

import app.scte35.Scte35Parser.Scte35ParseException

object SegmentationDescriptorParser : Any() {
    /**
     * Receives reserved bit groups so that they are consumed; each read overwrites it, and this
     * state is shared by all calls to parse.
     */
    private var RESERVED = 0

    private val LOG = org.slf4j.LoggerFactory.getLogger(SegmentationDescriptorParser::class.java)

    /**
     * The keys are nullable Ints so lookups with the descriptor's nullable fields compile. parse
     * checks only whether a key is present and never uses the text.
     */
    private val segmentationUpidTypeNames: Map<Int?, String?>
    private val segmentationTypeNames: Map<Int?, String?>

    fun parse(spliceDescriptorTag: Int, descriptorLength: Int, identifier: Int, scte35ByteArray: Scte35ByteArray): SegmentationDescriptor {
        // Snapshot of the cursor so the bytes read by this call can be counted near the end. The
        // tag, length and identifier passed in are not part of that count.
        val startConsumedBits: Int = scte35ByteArray.consumedBits
        val segmentationDescriptor = SegmentationDescriptor()
        segmentationDescriptor.spliceDescriptorTag = spliceDescriptorTag
        segmentationDescriptor.descriptorLength = descriptorLength
        segmentationDescriptor.identifier = identifier
        segmentationDescriptor.segmentationEventId = scte35ByteArray.readBytes(4)
        segmentationDescriptor.segmentationEventCancelIndicator = scte35ByteArray.readBoolean()
        segmentationDescriptor.segmentationEventIdComplianceIndicator = scte35ByteArray.readBoolean()
        // The 32-bit event id, the two flags and these 6 reserved bits make 5 whole bytes, which
        // leaves the cursor aligned.
        RESERVED = scte35ByteArray.readBits(6)
        // When the cancel flag is set, nothing more is read. The descriptor comes back with only
        // the fields set so far, and the rest keep their null or 0 defaults.
        if (segmentationDescriptor.segmentationEventCancelIndicator == false) {
            segmentationDescriptor.programSegmentationFlag = scte35ByteArray.readBoolean()
            segmentationDescriptor.segmentationDurationFlag = scte35ByteArray.readBoolean()
            segmentationDescriptor.deliveryNotRestricted = scte35ByteArray.readBoolean()
            // Both branches consume 5 bits: 1+1+1+2 here, or 5 reserved bits below. With the three
            // flags above, that puts the cursor on a byte boundary before the byte reads that
            // follow.
            if (segmentationDescriptor.deliveryNotRestricted == false) {
                segmentationDescriptor.webDeliveryAllowedFlag = scte35ByteArray.readBoolean()
                segmentationDescriptor.noRegionalBlackoutFlag = scte35ByteArray.readBoolean()
                segmentationDescriptor.archiveAllowed = scte35ByteArray.readBoolean()
                segmentationDescriptor.deviceRestrictions = scte35ByteArray.readBits(2)
            } else {
                RESERVED = scte35ByteArray.readBits(5)
            }
            if (segmentationDescriptor.programSegmentationFlag == false) {
                // Component Mode not supported
                throw Scte35ParseException("SegmentationDescriptor", "Component segmentation is deprecated")
            }
            if (segmentationDescriptor.segmentationDurationFlag == true) {
                // The value is 40 bits of 90 kHz ticks; dividing by 90 gives milliseconds with the
                // remainder dropped. For example, 2,700,000 ticks becomes 30,000 ms and 179 ticks
                // becomes 1 ms. When the flag is clear, the field stays 0.
                segmentationDescriptor.segmentationDuration = scte35ByteArray.readBytesAsLong(5)
                segmentationDescriptor.segmentationDuration = segmentationDescriptor.segmentationDuration / 90 // Convert to millis
            }
            segmentationDescriptor.segmentationUpidType = scte35ByteArray.readUnsignedByte()
            // Any type code missing from the map makes parse throw, for example 0x01, 0x02 or
            // 0x05.
            if (segmentationUpidTypeNames[segmentationDescriptor.segmentationUpidType] == null) {
                throw Scte35ParseException("SegmentationDescriptor", "segmentationUPIDtype is unknown or deprecated")
            }
            segmentationDescriptor.segmentationUpidLength = scte35ByteArray.readUnsignedByte()

            // Skip the UPID bytes
            for (i in 0 until segmentationDescriptor.segmentationUpidLength) {
                scte35ByteArray.readByte()
            }
            segmentationDescriptor.segmentationTypeId = scte35ByteArray.readUnsignedByte()
            if (segmentationTypeNames[segmentationDescriptor.segmentationTypeId] == null) {
                throw Scte35ParseException("SegmentationDescriptor", "segmentationTypeId is unknown")
            }
            segmentationDescriptor.segmentNum = scte35ByteArray.readUnsignedByte()
            segmentationDescriptor.segmentsExpected = scte35ByteArray.readUnsignedByte()
            // Only these segmentation types may carry two more bytes
            if (segmentationDescriptor.segmentationTypeId == null || segmentationDescriptor.segmentationTypeId != 0x34) {
                if (segmentationDescriptor.segmentationTypeId == null || segmentationDescriptor.segmentationTypeId != 0x36) {
                    if (segmentationDescriptor.segmentationTypeId == null || segmentationDescriptor.segmentationTypeId != 0x38) {
                        if (segmentationDescriptor.segmentationTypeId == null || segmentationDescriptor.segmentationTypeId != 0x3a) {
                            return segmentationDescriptor
                        }
                    }
                }
            }
            // Worked example: with no duration and an empty UPID, this call has read 11 bytes.
            // With descriptorLength 17, 11 < 13, so two more bytes are read and the call ends at
            // 13 bytes. When descriptorLength leaves no room, nothing more is read.
            val consumedBytes: Int = (scte35ByteArray.consumedBits - startConsumedBits) / 8
            if (consumedBytes < descriptorLength - 4) {
                // Skip the two remaining bytes
                scte35ByteArray.readUnsignedByte()
                scte35ByteArray.readUnsignedByte()
            }
        }
        return segmentationDescriptor
    }

    /**
     * Fills both lookup maps when the object is first initialized, before any call to parse can
     * use them.
     */
    init {
        // UPID type names
        segmentationUpidTypeNames = mapOf(
                0x00 to "UPID Type = Not Used"
                , 0x03 to "UPID Type = Ad-ID"
                , 0x04 to "UPID Type = UMID SMPTE 330M"
                , 0x06 to "UPID Type = ISAN"
                , 0x07 to "UPID Type = Tribune ID"
                , 0x08 to "UPID Type = Turner Identifier"
                , 0x09 to "UPID Type = ADI"
                , 0x0A to "UPID Type = EIDR"
                , 0x0B to "UPID Type = ATSC Content Identifier"
                , 0x0C to "UPID Type = Managed Private UPID"
                , 0x0D to "UPID Type = Multiple UPID"
        )

        // Segmentation type names
        segmentationTypeNames = mapOf(
                0x00 to "Type = Not Indicated"
                , 0x01 to "Type = Content Identification"
                , 0x02 to "Type = Private"
                , 0x10 to "Type = Program Start"
                , 0x11 to "Type = Program End"
                , 0x12 to "Type = Program Early Termination"
                , 0x13 to "Type = Program Breakaway"
                , 0x14 to "Type = Program Resumption"
                , 0x15 to "Type = Program Runover Planned"
                , 0x16 to "Type = Program Runover Unplanned"
                , 0x17 to "Type = Program Overlap Start"
                , 0x18 to "Type = Program Blackout Override"
                , 0x19 to "Type = Program Join"
                , 0x1A to "Type = Program Immediate Resumption"
                , 0x20 to "Type = Chapter Start"
                , 0x21 to "Type = Chapter End"
                , 0x22 to "Type = Break Start"
                , 0x23 to "Type = Break End"
                , 0x30 to "Type = Provider Advertisement Start"
                , 0x31 to "Type = Provider Advertisement End"
                , 0x32 to "Type = Distributor Advertisement Start"
                , 0x33 to "Type = Distributor Advertisement End"
                , 0x34 to "Type = Placement Opportunity Start"
                , 0x35 to "Type = Placement Opportunity End"
                , 0x36 to "Type = Distributor Placement Opportunity Start"
                , 0x37 to "Type = Distributor Placement Opportunity End"
                , 0x38 to "Type = Provider Overlay Placement Opportunity Start"
                , 0x39 to "Type = Provider Overlay Placement Opportunity End"
                , 0x3A to "Type = Distributor Overlay Placement Opportunity Start"
                , 0x3B to "Type = Distributor Overlay Placement Opportunity End"
                , 0x3C to "Type = Provider Promo Start"
                , 0x3D to "Type = Provider Promo End"
                , 0x3E to "Type = Distributor Promo Start"
                , 0x3F to "Type = Distributor Promo End"
                , 0x40 to "Type = Unscheduled Event Start"
                , 0x41 to "Type = Unscheduled Event End"
                , 0x42 to "Type = Alternate Content Opportunity Start"
                , 0x43 to "Type = Alternate Content Opportunity End"
                , 0x44 to "Type = Provider Ad Block Start"
                , 0x45 to "Type = Provider Ad Block End"
                , 0x46 to "Type = Distributor Ad Block Start"
                , 0x47 to "Type = Distributor Ad Block End"
                , 0x50 to "Type = Network Start"
                , 0x51 to "Type = Network End"
        )
    }
}
