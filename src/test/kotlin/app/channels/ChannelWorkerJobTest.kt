package app.channels

import androidx.work.WorkInfo
import app.base.BaseApplication
import app.start.StandInApplication
import com.welvelia.android.gen8.core.service.ChannelWorker
import com.welvelia.android.gen8.core.service.EpgWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The channel list and the guide as the program keeps them: the app's ChannelWorker and EpgWorker,
 * run by WorkManager for the signed-in account, store the account's channels from the channel
 * service and download the guide database from the CDN (stand-ins: standin/live.json).
 */
@RunWith(RobolectricTestRunner::class)
class ChannelWorkerJobTest {

    private val app get() = RuntimeEnvironment.getApplication() as BaseApplication

    @Test
    fun theWorkersStoreTheChannelsAndTheGuideOfTheSignedInAccount() {
        LiveJobs.clearChannels(app)
        LiveJobs.signIn(app)

        assertEquals(WorkInfo.State.SUCCEEDED, LiveJobs.runWorker(app, ChannelWorker::class.java))
        assertEquals(WorkInfo.State.SUCCEEDED, LiveJobs.runWorker(app, EpgWorker::class.java))

        // In number order, the adult channel left out; the call carried the account's sign-in token.
        assertEquals(listOf("svc-one", "svc-news", "svc-cine", "svc-kids"), LiveJobs.storedChannels(app).map { it.serviceId })
        assertTrue(StandInApplication.backends.channels.serviceListTokens.last()!!.startsWith("TGT-"))
        // The kids channel repeats one 30-minute programme all day.
        val onAir = runBlocking { app.sessionManager.liveEpgDataService.getCurrentProgram("epg-kids", System.currentTimeMillis()) }
        assertEquals("Cartoons", onAir?.title)
    }

    @Test
    fun withoutASignedInAccountTheChannelWorkerFailsAndStoresNothing() {
        LiveJobs.clearChannels(app)
        runBlocking { app.sessionManager.lineSelectionManager.resetAll() }

        assertEquals(WorkInfo.State.FAILED, LiveJobs.runWorker(app, ChannelWorker::class.java))
        assertTrue(LiveJobs.storedChannels(app).isEmpty())
    }
}
