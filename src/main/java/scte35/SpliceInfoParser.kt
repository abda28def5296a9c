/*
 * Reads a break duration from SCTE-35 bits: an auto-return flag, six skipped bits, then a 33-bit
 * tick count.
 */
package scte35

import org.slf4j.LoggerFactory

internal object SpliceInfoParser {
    private val logger = LoggerFactory.getLogger(SpliceInfoParser::class.java)
    fun parse(scte35ByteArray: Scte35ByteArray): BreakDuration = BreakDuration().apply {
        autoReturn = Scte35Reader.readBoolean(scte35ByteArray)
        // The cursor advances on each read, so skipping these bits aligns the 33-bit count.
        Scte35Reader.readBits(scte35ByteArray, 6)
        // 90 kHz clock ticks to milliseconds
        duration =  Scte35Reader.readBitsAsLong(scte35ByteArray, 33).div(90)
    }
}
