/*
 * Holds one decoded splice_insert command. When the event is cancelled, the parser leaves every
 * nullable field after the cancel indicator null.
 */
package scte35

/**
 * spliceTime and breakDuration start as default objects, so they are never null.
 */
data class SpliceInsert(
    var spliceEventId: Int? = null,
    var spliceEventCancelIndicator: Boolean? = null,
    var outOfNetworkIndicator: Boolean? = null,
    var programSpliceFlag: Boolean? = null,
    var spliceTime: SpliceTime = SpliceTime(),
    var durationFlag: Boolean? = null,
    var spliceImmediateFlag: Boolean? = null,
    var eventIdComplianceFlag: Boolean? = null,
    var breakDuration: BreakDuration = BreakDuration(),
    var uniqueProgramId: Int? = null,
    var availNum: Int? = null,
    var availsExpected: Int? = null,
)
