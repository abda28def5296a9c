package app.scte35

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import scte35.AdBreakPeriod

/**
 * The period rules the anti-fast-forward manager decides with: where an ad break (consecutive
 * active periods of one cue id) starts and ends, whether a jump crosses one, and how played breaks
 * are marked.
 */
class AdBreakPeriodTest {

    /** States: 0 break not played, 1 break playing, 2 break played, 4 content. */
    private fun periods(vararg states: Pair<Long, Int>): LinkedHashMap<Int, AdBreakPeriod> {
        val map = LinkedHashMap<Int, AdBreakPeriod>()
        states.forEachIndexed { i, (id, state) ->
            map[i] = AdBreakPeriod("p$i", id, "period $i", i * 10_000L, 10_000L, state, ArrayList())
        }
        return map
    }

    // content, break 7 over periods 1-3, content, content
    private val manifest = periods(-1L to 4, 7L to 0, 7L to 0, 7L to 0, -1L to 4, -1L to 4)

    @Test
    fun aBreakSpansItsActivePeriodsOfOneId() {
        assertEquals(3, AdBreakPeriod.findNextPeriodStart(manifest, 1))
        assertEquals(1, AdBreakPeriod.findPreviousBreakEnd(manifest, 3))
        assertEquals(1, AdBreakPeriod.findBreakStartIndex(manifest, 0, 5))
        assertNull(AdBreakPeriod.findBreakStartIndex(manifest, 4, 5))
    }

    @Test
    fun aJumpOverABreakOverlapsItAndAJumpAfterItDoesNot() {
        assertTrue(AdBreakPeriod.overlapsBreak(manifest, 0, 5))
        assertFalse(AdBreakPeriod.overlapsBreak(manifest, 4, 5))
        assertTrue(AdBreakPeriod.containsPosition(manifest, 1, 3))
    }

    @Test
    fun aBreakReachingTheEndOfTheManifestIsOpenEnded() {
        val live = periods(-1L to 4, 9L to 0, 9L to 0)
        assertTrue(AdBreakPeriod.isOpenEnded(live, 2))
        assertFalse(AdBreakPeriod.isOpenEnded(manifest, 2))
    }

    @Test
    fun aPlayedBreakIsMarkedBackToItsStartAndNoLongerCounts() {
        val map = periods(-1L to 4, 7L to 0, 7L to 0, -1L to 4)
        AdBreakPeriod.activatePeriod(map, 1)
        AdBreakPeriod.activatePeriod(map, 2)
        AdBreakPeriod.propagateState(map, 2, 1, 2, true)
        assertEquals(listOf(4, 2, 2, 4), map.values.map { it.state })
        assertNull(AdBreakPeriod.findBreakStartIndex(map, 0, 3))
        assertFalse(AdBreakPeriod.overlapsBreak(map, 0, 3))
    }

    @Test
    fun aReturnSignalAfterTheLastActivePeriodMakesABoundary() {
        val map = periods(-1L to 4, 7L to 0, 7L to 2, -1L to 4)
        assertTrue(AdBreakPeriod.isBreakBoundary(map, 0, 2))
        assertFalse(AdBreakPeriod.isBreakBoundary(manifest, 0, 2))
    }
}
