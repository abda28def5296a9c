package scte35

import org.slf4j.LoggerFactory

object SpliceTimeParser {

    private val log = LoggerFactory.getLogger(SpliceTimeParser::class.java)

    fun decode(scte35ByteArray: Scte35ByteArray): SpliceTime {
        val spliceTime = SpliceTime()
        /**
         * when TRUE, time_specified_flag indicates that a splice time field follows.
         */
        spliceTime.timeSpecifiedFlag = Scte35Reader.readBoolean(scte35ByteArray)
        // Both branches consume whole bytes: 1+6+33 = 40 bits, or 1+7 = 8 bits.
        if(spliceTime.timeSpecifiedFlag == true) {
            /**
             * reserved bits
             */
            Scte35Reader.readBits(scte35ByteArray, 6)
            // 33 bits exceed Int range. Division truncates, so 900000 ticks become 10000 ms.
            spliceTime.ptsTime = Scte35Reader.readBitsAsLong(scte35ByteArray, 33)
            // 90 kHz ticks to milliseconds
            spliceTime.ptsTime /= 90
        } else {
            // reserved bits
            Scte35Reader.readBits(scte35ByteArray, 7)
        }

        return spliceTime
    }

}
