package app.channels

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Zapping steps through the channels by number, skipping those the account can't watch, and
 * wraps around at either end.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZappingOrderTest {

    @Before
    fun emptyDatabase() = LiveTestEnv.clearDatabase()

    private fun channelsOf(account: LiveTestEnv.Account) =
        ChannelRepository(LiveTestEnv.context, LiveTestEnv.config(), account).also { runBlocking { it.refresh(true) } }

    @Test
    fun nextAndPreviousSkipUnwatchableChannelsAndWrapAround() {
        // Alice: 1, 3, 7 watchable; 12 has no stream.
        val alice = channelsOf(LiveTestEnv.Account())

        assertEquals(7, alice.findNext(3, true, true)!!.number)
        assertEquals(1, alice.findNext(7, true, true)!!.number)
        assertEquals(7, alice.findPrevious(1, true, true)!!.number)
        assertEquals(12, alice.findNext(7)!!.number)
        assertEquals(1, alice.findNext(12)!!.number)
    }

    @Test
    fun channelsOutsideThePlanAreSkipped() {
        // Bob: 7 is not in his plan.
        val bob = channelsOf(LiveTestEnv.Account(token = "token-bob", ascId = "asc-2002"))

        assertEquals(1, bob.findNext(3, true, true)!!.number)
        assertEquals(3, bob.findPrevious(1, true, true)!!.number)
        assertEquals(7, bob.findNext(3, false, true)!!.number)
    }
}
