package scte35

import org.slf4j.LoggerFactory

object TimeSignalParser {

    private val log = LoggerFactory.getLogger(TimeSignalParser::class.java)

    /**
     * The time signal allows the synchronization of a time-of-day signal across multiple elementary streams.
     * This command provides a time synchronized data delivery mechanism. The syntax allows for a PTS time to
     * be sent that “refreshes” the time of the content stream to which the PTS is synchronized.
     */
    fun decode(scte35ByteArray: Scte35ByteArray): TimeSignal {
        // The whole command body is one splice_time(). It consumes 1 byte without a time, or 5
        // bytes with one.
        val timeSignal = TimeSignal()
        // First time data that follows the time signal command info length
        timeSignal.spliceTime = SpliceTimeParser.decode(scte35ByteArray)
        return timeSignal
    }
}
