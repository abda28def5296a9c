package scte35

/**
 * ptsTime holds milliseconds after decoding, not 90 kHz ticks, and stays 0 when no time is
 * specified.
 */
data class SpliceTime(
    var timeSpecifiedFlag: Boolean? = null,
    /**
     * pts_time is a time referenced to PTS clock, where the timebase is the most
     * recent re-stamp point. This time must be imported into the timebase used in the system.
     * The time may be later by no more than a half program clock reference (PCR) interval. The
     * receiver should have been retrieving and conveying the timebase status information
     * (discontinuity and re-stamping) from incoming streams, which should be used by a
     * converted here for interpreting the time itself.
     */
    var ptsTime: Long = 0L,
)
