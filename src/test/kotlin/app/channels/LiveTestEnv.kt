package app.channels

import android.app.Application
import android.os.Looper
import app.config2.ReportListener
import com.dalrera.android.tv.live.database.LiveDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import standin.live.EpgBackend
import standin.live.LiveChannelsBackend
import standin.live.LiveSessionBackend
import thematic.ThematicRepository
import java.time.Duration

/**
 * What the live TV tests share: one stand-in server on loopback with the channel, session and
 * guide back ends, and the live services' configuration pointed at it.
 */
object LiveTestEnv {

    val channels = LiveChannelsBackend()
    val sessions = LiveSessionBackend()
    val epg = EpgBackend()

    val server: StandInServer = StandInServer().install(channels).install(sessions).install(epg).start()

    val baseUrl: String get() = server.baseUrl + "/"

    val context: Application get() = RuntimeEnvironment.getApplication()

    fun config(deviceId: String = "device-test-1", deviceName: String = "Test phone", allowAdult: Boolean = false) = LiveDataServiceConfig(
        "gen8", "android", baseUrl, baseUrl, baseUrl, "gen8-test",
        showFavoriteThematic = true,
        allowAdultContent = allowAdult,
        deviceId = deviceId,
        deviceName = deviceName,
    )

    /** What the app tells the live services about the signed-in user (see AppController.LiveCallback). */
    class Account(
        @Volatile var token: String? = "token-alice",
        @Volatile var ascId: String? = "asc-1001",
        @Volatile var signedIn: Boolean = true,
    ) : ThematicRepository {
        @Volatile var tokenRefreshes = 0
        override val catalog: ReportListener = object : ReportListener {}
        override fun observeThematics(vodEnabled: Boolean): OkHttpClient = OkHttpClient()
        override suspend fun fetchThematics(): String? = token
        override suspend fun fetchFavorites(): Boolean = signedIn
        override suspend fun fetchChannels(): Any? = tokenRefreshes++
        override suspend fun fetchPrograms(): String? = "SFR"
        override suspend fun fetchSchedule(): String? = ascId
        override val isEnabled: Boolean = true
    }

    /** Empties the live database (a singleton that outlives each test's application). */
    fun clearDatabase() = runBlocking(Dispatchers.IO) { LiveDatabase.getInstance(context).clearAllTables() }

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
