/*
 * Holds a nullable auto-return flag and a duration defaulting to 0, which SpliceInfoParser fills
 * in milliseconds.
 */
package scte35

data class BreakDuration(
    var autoReturn: Boolean? = null,
    var duration: Long = 0
)
