package app.quavatix

import android.app.Application
import app.config2.ReportListener
import app.data2.RecordDataServiceConfig
import app.record.RecordDataServiceCallback
import com.dalrera.android.tv.record.database.RecordDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import recording.dto.ChannelRightsDto
import standin.StandInServer
import standin.npvr.NpvrBackend

/**
 * The recordings service as the container hands it out (AppController's recordDataRepository):
 * only to an account with lines, the same one until it is released, and a release forgets what
 * the previous user stored (stand-in: standin/npvr.json).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordServiceAccessTest {

    companion object {
        val server: StandInServer = StandInServer().install(NpvrBackend()).start()
    }

    /** The signed-in user as the app tells the recordings service (AppController.ChannelLineRepository). */
    class Line(@Volatile var lines: Boolean) : RecordDataServiceCallback {
        override fun reportListener(): ReportListener = object : ReportListener {}
        override fun observeStatus(value: Boolean): OkHttpClient = OkHttpClient()
        override suspend fun refreshAccounts() {}
        override suspend fun hasLines(): Boolean = lines
        override suspend fun activeAccountToken(): String? = "token-alice"
        override fun onError(exception: Exception) {}
        override suspend fun getChannel(identity: String): ChannelRightsDto? = null
        override suspend fun getLandLineId(): String? = "siebel-1001"
        override suspend fun isLandLineActive(): Boolean = true
    }

    @Test
    fun theServiceIsGivenToAnAccountWithLinesAndForgetsTheUsersChoicesWhenReleased() {
        val context: Application = RuntimeEnvironment.getApplication()
        runBlocking(Dispatchers.IO) { RecordDatabase.getInstance(context).clearAllTables() }
        val line = Line(lines = false)
        val repository = RecordDataRepository(context, RecordDataServiceConfig("gen8", "android", server.baseUrl + "/", "gen8-test"), line)

        assertNull(runBlocking { repository.resolveService() })
        line.lines = true
        val service = runBlocking { repository.resolveService() }
        assertNotNull(service)
        runBlocking { service!!.setDefaultStartMargin(15) }
        assertEquals(15, runBlocking { service!!.getMargins() }.startMargin)
        // Held once resolved, whatever the account says meanwhile.
        line.lines = false
        assertSame(service, runBlocking { repository.resolveService() })

        runBlocking { repository.releaseService() }

        assertNull(runBlocking { repository.resolveService() })
        line.lines = true
        // The server's default margin again: the previous user's choice is gone.
        assertEquals(5, runBlocking { repository.resolveService()!!.getMargins() }.startMargin)
    }
}
