package scte35

import app.scte35.Scte35Parser.Scte35ParseException
import org.slf4j.LoggerFactory

/**
 * Fields are read strictly in stream order. Each read, including the reserved ones, advances the
 * shared position, so reordering or dropping one shifts every later field.
 */
object SpliceInsertParser {

    private val log = LoggerFactory.getLogger(SpliceInsertParser::class.java)

    /**
     * Holds only the most recent reserved bits and is never read back. Because this is an object,
     * the value is shared across all decodes and threads.
     */
    private var lastBits = 0


    /**
     * This command allows for splice event to be scheduled at a specified time. In addition, the command
     * allows program (a.k.a. "command" mode) and component (individual elementary stream) splices. The command
     * also allows a “transport in advance warning” for individual component splice points. Finally, the result
     * of a splice may result in the need to attach additional descriptors to the SCTE 35 message so a splice
     * command descriptor loop is provided. The splice command is included in the splice_info_section() that
     * contains other necessary fields for the command.
     */
    fun decode(scte35ByteArray: Scte35ByteArray): SpliceInsert {
        // The 4-byte event id is read as a Long and then narrowed, so ids above Int.MAX_VALUE come
        // out negative; 0xFFFFFFFF becomes -1. The cancel flag plus 7 reserved bits then complete
        // one byte.
        val spliceInsertData = SpliceInsert()
        // Unique splice event ID
        spliceInsertData.spliceEventId = Scte35Reader.readBytesAsLong(scte35ByteArray, 4).toInt()
        // When TRUE indicates a cancelled splice event. No additional data in the command follows this field.
        spliceInsertData.spliceEventCancelIndicator = Scte35Reader.readBoolean(scte35ByteArray)
        // Reserved
        lastBits = Scte35Reader.readBits(scte35ByteArray, 7)
        // A cancelled event carries nothing more, so every later field keeps its null or default
        // value. Otherwise five flags plus 3 reserved bits fill the next byte.
        if(spliceInsertData.spliceEventCancelIndicator == false) {
            /**
             * Indicator of whether this splice is an opening into the network or a return into the network from an
             * elsewhere. A value of 0 indicates a return, a value of 1 indicates an opening.
             */
            spliceInsertData.outOfNetworkIndicator = Scte35Reader.readBoolean(scte35ByteArray)
            /**
             * Provides a flag indicating whether this event applies to the whole network or just a portion of it.
             * “Whole” network is a flag reflecting the mode of the splice. A value of 1 indicates the presence of the
             * splice-time field, this field indicates that the splice command contains a splice time and applies to all
             * elementary streams in the program. A value of 0 indicates a “split” network only some of the elementary
             * (component) streams will be acted upon in a particular way (live vs. pre-recorded) so the splice
             * command, below, contains specific PIDs to signal the destination for pre-recorded content. In addition, it
             * may be expected that other components may be carrying the primary content, for example, a backup
             * slate or another regional feed is to be used. Finally, a value of 1 indicates that a splice time follows.
             */
            spliceInsertData.programSpliceFlag = Scte35Reader.readBoolean(scte35ByteArray)
            /**
             * A value of 1 indicates that the splice event includes a break_duration Start. Indicates the presence of the
             * break_duration field, which is used to convey the duration of the commercial break(s). It should be noted
             * that the value is considered an opportunity to return to the network feed that was airing prior to the
             * splice_event_id being executed. There may not be a return signal or it may not be 100% reliable, so
             * automatic return should always be performed by the splicing device. Further, the splice_event_id may go
             * by without being acted upon if the splicing device was not tuned to the network on which the corresponding
             * break occurs.
             */
            spliceInsertData.durationFlag = Scte35Reader.readBoolean(scte35ByteArray)
            /**
             * If splice_immediate_flag is set to “1” and program_splice_flag is also set to “1”, the splice
             * mode is termed as Immediate Mode. In this mode, the splice point is indeterminate and dependent
             * on the downstream (at the splicing device) encoders, and the content provider and distributor
             * follow an informal agreement on the result of timing point. If program_splice_flag is set to
             * “1” and splice_immediate_flag to “0”, a splice time is specified. (See
             * splice_time().)
             */
            spliceInsertData.spliceImmediateFlag = Scte35Reader.readBoolean(scte35ByteArray)
            /**
             * This is a compliance indicator for the splice_event_id. When set to zero the splice_event_id complies
             * with older versions of this specification. When set to one, the splice_event_id complies with this
             * version, which requires splice_event_id values to be different whenever any of the other fields change
             * from an earlier splice_insert() command, except for the value of splice_time() if it is specified as an
             * offset from the PTS of the current time.
             */
            spliceInsertData.eventIdComplianceFlag = Scte35Reader.readBoolean(scte35ByteArray)
            // Reserved
            lastBits = Scte35Reader.readBits(scte35ByteArray, 3)
            // Only applicable for a program_splice_flag = “1” case. See splice_time(). It should be
            // noted that the information of interest in this structure is the pts_time following; the
            // value of the pts_adjustment field value is added to this field to adjust to any needed
            // negative adjustment due to junction headroom required in the new stream.
            if(spliceInsertData.programSpliceFlag == true && spliceInsertData.spliceImmediateFlag == false) {
                // splice_time() is present only for program splices that are not immediate. It
                // consumes 1 or 5 bytes depending on its own flag. Immediate program splices leave
                // spliceTime at its default.
                spliceInsertData.spliceTime = SpliceTimeParser.decode(scte35ByteArray)
            }
            // Only applicable for a program_splice_flag = “0” case
            if(spliceInsertData.programSpliceFlag == false) {
                // Component splices are rejected rather than parsed, so the per-component loop is
                // never read. Decoding stops here with an exception and no partial result is
                // returned.
                throw Scte35ParseException("SpliceInsertDecoding", "Invalid programSpliceFlag - Component segmentation is deprecated")
            }
            // Break duration is read only when its flag is set, and before the program id to match
            // stream order. Otherwise breakDuration keeps its default.
            if(spliceInsertData.durationFlag == true) {
                // The duration of the commercial break(s) in 90 kHz ticks. This field is only an indication and the full
                // on-screen time is expected to be determined through other means (e.g. a cue tone excision of
                // the events by the cable headend or an indication from the content). The field is present according to
                // the value of the duration_flag.
                spliceInsertData.breakDuration = SpliceInfoParser.parse(scte35ByteArray)
            }
            // A value that matches the unique program id indicated in the PMT
            spliceInsertData.uniqueProgramId = Scte35Reader.readBytes(scte35ByteArray, 2)
            // Identification for a specific avail within one unique_program_id. This value is expected to increment
            // with each new avail at a given time, time with respect to a particular unique_program_id, and is
            // expected to reset value to 0x0 with each new UTC day. The avail_num is expected
            // to wrap to zero after 0xFF. Thus one would expect no more than 256 ad avails within a given
            // unique_program_id in any twenty-four hour period. The value 0xFF is used to indicate that this feature is
            // not used.
            spliceInsertData.availNum = Scte35Reader.readBytes(scte35ByteArray, 1)
            // A value that represents the expected or allowed count of individual ad avails within the
            // containing unique_program_id. This value should stay constant within each occurrence of this
            // splice_insert() command and it’s retransmissions. It is expected that any in band
            // command that sets the 2 element (unique_program_id, avails_expected) also adjusts its
            // value on the distribution path. The value of this field should be greater than or equal to
            // the avail_num value. The value 0xFF is used to indicate that this feature is not used.
            spliceInsertData.availsExpected= Scte35Reader.readBytes(scte35ByteArray, 1)
        }
        // A cancelled event consumes 5 bytes. Any other event consumes at least 10, plus the
        // splice time and break duration when present.
        return spliceInsertData
    }
}
