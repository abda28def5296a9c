package app.radio

import android.app.Application
import android.os.Looper
import analytics.AnalyticsEvent
import app.config2.ReportListener
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.radio.database.RadioDatabase
import daltevel.radio.data.DaltevelRadioDataServiceConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.data.RadioDataCallback
import standin.StandInServer
import standin.radio.RadioBackend
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the radio tests share: the radio back end on a loopback stand-in server and the radio
 * service's configuration pointed at it.
 */
object RadioTestEnv {

    val backend = RadioBackend()
    val server: StandInServer = StandInServer().install(backend).start()

    val context: Application get() = RuntimeEnvironment.getApplication()

    fun config(userAgent: String = "gen8-test/1.0") = DaltevelRadioDataServiceConfig(server.baseUrl + "/", userAgent)

    /** What the app tells the radio service (AppController.RadioCallback). */
    class Callback : RadioDataCallback {
        val reports: MutableList<Pair<AnalyticsEvent, DataResult<*>>> = CopyOnWriteArrayList()
        override fun observeSession(force: Boolean): OkHttpClient = OkHttpClient()
        override fun eventHelper(): ReportListener = object : ReportListener {
            override fun onResult(report: AnalyticsEvent, dataResult: DataResult<*>) {
                reports += report to dataResult
            }
        }
    }

    /** Calls the radio list received so far. */
    fun listCalls() = server.calls.count { it.startsWith("GET /daltevel-service-plan/public/v1/radios") }

    /** Empties the radio database (a singleton that outlives each test's application). */
    fun clearDatabase() = runBlocking(Dispatchers.IO) { RadioDatabase.getInstance(context).clearAllTables() }

    /** Waits, running the main looper, until [condition] holds; fails after [timeoutMs]. */
    fun await(timeoutMs: Long = 15_000, what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
