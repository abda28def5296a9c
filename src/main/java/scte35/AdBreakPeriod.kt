/*
 * Models playback periods tagged with ad-break state and applies rules over a map from period
 * index to period. A period counts as inside a break while its state is 0 or 1, and a run of such
 * periods sharing one id forms one break, while state 2 marks the return. Each rule bounds indices
 * by size and then fetches them with getValue, so the map's keys must run contiguously from 0 in
 * ascending insertion order. The companion also exposes each public map rule as a plain function
 * that takes the map as an argument.
 */
package scte35

import org.slf4j.LoggerFactory


/**
 * id groups consecutive active periods into one break; state holds 0, 1 or 2 and is rewritten in
 * place by activatePeriod and propagateState.
 */
data class AdBreakPeriod (
    val periodUid: Any,
    var id: Long,
    val description: String,
    val positionInWindowMs: Long,
    val durationOfPeriodInMs: Long,
    var state: Int,
    var listOfSCTE35Cues: MutableList<Scte35Cue>
) {
    companion object {
        private val logger = LoggerFactory.getLogger(AdBreakPeriod::class.java)
        /**
         * Returns the index just before the first later period that is inactive or has another id,
         * which is the last index of the run continuing from periodIndex. It returns MAX_VALUE
         * when there is no such period or the index is out of range. Example: keys 0..3 with
         * states 1,1,1,2 and one id, periodIndex 0 gives 3 - 1 = 2.
         */
        fun LinkedHashMap<Int, AdBreakPeriod>.findNextPeriodStart(periodIndex: Int) =
            if (periodIndex < size) {
                var targetId = getValue(periodIndex).id
                filter { (idx, period) ->
                    idx > periodIndex && (!isActiveState(period.state) || period.id != targetId)
                }.takeUnless { it.isEmpty() }?.run { keys.first() - 1 } ?: Integer.MAX_VALUE
            } else Integer.MAX_VALUE
        /**
         * Mirror of findNextPeriodStart: returns one past the last earlier period that is inactive
         * or has another id, or MIN_VALUE when there is none. Example: states 2,1,1 and
         * periodIndex 2 give 0 + 1 = 1.
         */
        fun LinkedHashMap<Int, AdBreakPeriod>.findPreviousBreakEnd(periodIndex: Int) =
            if (periodIndex < size) {
                var targetId = getValue(periodIndex).id
                filter { (idx, period) ->
                    idx < periodIndex && (!isActiveState(period.state) || period.id != targetId)
                }.takeUnless { it.isEmpty() }?.run { keys.last() + 1 } ?: Integer.MIN_VALUE
            } else Integer.MIN_VALUE
        /**
         * Both private scans walk from endPos down to startPos + 1, so startPos itself is excluded
         * and the first hit is the latest match. They return null when the range is empty or
         * reaches past size.
         */
        private fun LinkedHashMap<Int, AdBreakPeriod>.findPreviousStartIndex(startPos: Int, endPos: Int) =
            if (startPos >= size || endPos >= size || startPos + 1 > endPos) null
            else (endPos downTo (startPos + 1)).firstOrNull { idx -> isActiveState(getValue(idx).state) }
        private fun LinkedHashMap<Int, AdBreakPeriod>.findPreviousTerminalIndex(startPos: Int, endPos: Int) =
            if (startPos >= size || endPos >= size || startPos + 1 > endPos) null
            else (endPos downTo (startPos + 1)).firstOrNull { idx -> isTerminalState(getValue(idx).state) }
        // state 2 marks the return from an ad break
        private fun isTerminalState(state: Int?) = state == 2
        // states 0 and 1 mark a period inside an ad break
        fun isActiveState(state: Int?) = state == 0 || state == 1
        fun isKnownState(state: Int?) = state == 0 || state == 1 || state == 2
        /**
         * Returns the latest index in (startPos, endPos] where an active period follows one that
         * is inactive or has another id. It reads idx - 1, which reaches startPos, so startPos
         * must be a present key. Example: states 2,1,1 with one id over (0,2] give 1.
         */
        fun LinkedHashMap<Int, AdBreakPeriod>.findBreakStartIndex(startPos: Int, endPos: Int) =
            if (startPos >= size || endPos >= size || startPos + 1 > endPos) null
            else (endPos downTo (startPos + 1)).firstOrNull { idx ->
                isActiveState(getValue(idx).state) && !(isActiveState(getValue(idx - 1).state) && getValue(idx - 1).id == getValue(idx).id)
            }
        /**
         * An open-ended break is active and has no closing or differently-identified period
         * anywhere after it.
         */
        fun LinkedHashMap<Int, AdBreakPeriod>.isOpenEnded(periodIndex: Int) =
            periodIndex < size && isActiveState(getValue(periodIndex).state) && findNextPeriodStart(periodIndex) == Integer.MAX_VALUE
        /**
         * An out-of-range index is ignored.
         */
        fun LinkedHashMap<Int, AdBreakPeriod>.activatePeriod(periodIndex: Int) {
            if(periodIndex < size) {
                getValue(periodIndex).state = 1
            }
        }
        fun LinkedHashMap<Int, AdBreakPeriod>.propagateState(
            periodIndex: Int,
            replacedState: Int,
            targetState: Int,
            failFast: Boolean
        ) {
            if (periodIndex < size) {
                (periodIndex downTo 0)
                    .forEach { idx ->
                        if (getValue(idx).state == replacedState)
                            getValue(idx).state = targetState
                        else if (failFast)
                            // forEach is inline, so this return leaves propagateState entirely.
                            // With failFast, the downward walk stops at the first differing state;
                            // without it, every match down to 0 is rewritten. Example: states
                            // 1,2,1 replacing 1 with 2 from index 2 changes only key 2 with
                            // failFast, and keys 0 and 2 without it.
                            return
                    }
            }
        }
        /**
         * Example: states 2,1,1,2 with one id, periodIndex 1 and videoPosition 2 give a next start
         * of 2 ≥ 2 and a previous end of 1 ≤ 1, so the result is true.
         */
        fun LinkedHashMap<Int, AdBreakPeriod>.containsPosition(
            periodIndex: Int,
            videoPosition: Int
        ) =
            findNextPeriodStart(periodIndex) >= videoPosition && findPreviousBreakEnd(
                videoPosition
            ) <= periodIndex

        /**
         * True when a break start lies in (startPos, endPos] and either the run from startPos ends
         * before endPos or the run reaching endPos began after startPos.
         */
        fun LinkedHashMap<Int, AdBreakPeriod>.containsBreak(
            startPos: Int,
            endPos: Int
        ) = findBreakStartIndex(startPos, endPos) != null && (
                findNextPeriodStart(startPos) < endPos ||
                        findPreviousBreakEnd(endPos) > startPos
                )
        fun LinkedHashMap<Int, AdBreakPeriod>.isBreakBoundary(
            startPos: Int,
            endPos: Int
        ): Boolean {
            val previousStart = findPreviousStartIndex(startPos, endPos)
            val previousTerminal = findPreviousTerminalIndex(startPos, endPos)
            // && binds tighter than ||, so the range is a boundary when it holds no active period,
            // or when its latest state-2 period comes after its latest active one.
            return previousStart == null || previousTerminal != null && previousTerminal > previousStart
        }

        // The rules above, called as AdBreakPeriod.rule(periods, ...) by the anti-fast-forward manager.
        @JvmName("nextPeriodStartOf") fun findNextPeriodStart(periods: LinkedHashMap<Int, AdBreakPeriod>, periodIndex: Int) = periods.findNextPeriodStart(periodIndex)
        /**
         * Every JvmName here avoids a clash, because each wrapper compiles to the same JVM
         * signature as the extension it calls, with the receiver becoming the first parameter.
         */
        @JvmName("previousBreakEndOf") fun findPreviousBreakEnd(periods: LinkedHashMap<Int, AdBreakPeriod>, periodIndex: Int) = periods.findPreviousBreakEnd(periodIndex)
        @JvmName("breakStartIndexOf") fun findBreakStartIndex(periods: LinkedHashMap<Int, AdBreakPeriod>, startPos: Int, endPos: Int) = periods.findBreakStartIndex(startPos, endPos)
        @JvmName("isOpenEndedIn") fun isOpenEnded(periods: LinkedHashMap<Int, AdBreakPeriod>, periodIndex: Int) = periods.isOpenEnded(periodIndex)
        @JvmName("activatePeriodIn") fun activatePeriod(periods: LinkedHashMap<Int, AdBreakPeriod>, periodIndex: Int) = periods.activatePeriod(periodIndex)
        @JvmName("propagateStateIn") fun propagateState(periods: LinkedHashMap<Int, AdBreakPeriod>, periodIndex: Int, replacedState: Int, targetState: Int, failFast: Boolean) =
            periods.propagateState(periodIndex, replacedState, targetState, failFast)
        @JvmName("containsPositionIn") fun containsPosition(periods: LinkedHashMap<Int, AdBreakPeriod>, periodIndex: Int, videoPosition: Int) = periods.containsPosition(periodIndex, videoPosition)
        /**
         * Needs no JvmName because its name differs from containsBreak, which it forwards to.
         */
        fun overlapsBreak(periods: LinkedHashMap<Int, AdBreakPeriod>, startPos: Int, endPos: Int) = periods.containsBreak(startPos, endPos)
        @JvmName("isBreakBoundaryIn") fun isBreakBoundary(periods: LinkedHashMap<Int, AdBreakPeriod>, startPos: Int, endPos: Int) = periods.isBreakBoundary(startPos, endPos)
    }
}
