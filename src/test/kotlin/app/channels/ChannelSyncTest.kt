package app.channels

import android.app.Application
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.database.LiveDatabase
import app.live.AppError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The channel list of the line is fetched from the channel service and stored in the live
 * database, with the account's rights, in number order.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChannelSyncTest {

    @Before
    fun emptyDatabase() = LiveTestEnv.clearDatabase()

    private fun stored() = runBlocking(Dispatchers.IO) { LiveDatabase.getInstance(LiveTestEnv.context).channelDao().getAll() }

    @Test
    fun theChannelListIsSyncedAndStored() {
        val repository = ChannelRepository(LiveTestEnv.context, LiveTestEnv.config(), LiveTestEnv.Account())

        val result = runBlocking { repository.refresh(true) }

        assertTrue(result is DataResult.Success)
        val rows = stored()
        // Sorted by channel number; the adult channel is left out.
        assertEquals(listOf("svc-one", "svc-news", "svc-cine", "svc-kids"), rows.map { it.serviceId })
        assertEquals(listOf(true, true, true, true), rows.map { it.isAccess })
        assertTrue(rows.single { it.serviceId == "svc-cine" }.isLimited)
        assertFalse(rows.single { it.serviceId == "svc-kids" }.isStreamAvailable)
        assertEquals("WAV", rows.single { it.serviceId == "svc-one" }.streams.single().format)
        val channels = runBlocking { repository.getVisibleChannels(true) }
        assertEquals(listOf(1, 3, 7), channels.map { it.number })
    }

    @Test
    fun channelsOutsideTheAccountsPlanAreStoredWithoutAccess() {
        val repository = ChannelRepository(LiveTestEnv.context, LiveTestEnv.config(), LiveTestEnv.Account(token = "token-bob", ascId = "asc-2002"))

        runBlocking { repository.refresh(true) }

        assertFalse(stored().single { it.serviceId == "svc-cine" }.isAccess)
        assertEquals(listOf(1, 3), runBlocking { repository.getVisibleChannels(true) }.map { it.number })
    }

    @Test
    fun adultChannelsAreKeptOnlyWhenAllowed() {
        val repository = ChannelRepository(LiveTestEnv.context, LiveTestEnv.config(allowAdult = true), LiveTestEnv.Account())

        runBlocking { repository.refresh(true) }

        assertEquals(5, stored().size)
        assertTrue(stored().any { it.serviceId == "svc-late" && it.isAdult })
    }

    @Test
    fun anExpiredTokenFailsWithTheServiceCodeAndKeepsTheStoredChannels() {
        runBlocking { ChannelRepository(LiveTestEnv.context, LiveTestEnv.config(), LiveTestEnv.Account()).refresh(true) }
        val expired = LiveTestEnv.Account(token = "token-gone")
        val repository = ChannelRepository(LiveTestEnv.context, LiveTestEnv.config(), expired)

        val result = runBlocking { repository.refresh(true) }

        val error = (result as DataResult.Failure).error as DataError.WsError<*>
        assertEquals("TOKEN_EXPIRED", (error.wsError as AppError.CodedError).internalCode)
        assertEquals(1, expired.tokenRefreshes)
        assertEquals(4, stored().size)
    }

    @Test
    fun withoutATokenNoCallIsMade() {
        val calls = LiveTestEnv.channels.serviceListTokens.size
        val repository = ChannelRepository(LiveTestEnv.context, LiveTestEnv.config(), LiveTestEnv.Account(token = null))

        val result = runBlocking { repository.refresh(true) }

        assertEquals("abort_empty_token", ((result as DataResult.Failure).error as DataError.AppError<*>).appError.toString())
        assertEquals(calls, LiveTestEnv.channels.serviceListTokens.size)
    }
}
