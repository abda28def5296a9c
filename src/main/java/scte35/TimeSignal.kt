/*
 * Holds the single splice time decoded for a time_signal command.
 */
package scte35

data class TimeSignal(
    var spliceTime: SpliceTime = SpliceTime()
)
