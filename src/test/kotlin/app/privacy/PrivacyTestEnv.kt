package app.privacy

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.client.ClientConfig
import app.client.ServiceLocator
import app.config2.ConfigurationRepository
import app.config2.ConfigurationListener
import analytics.AnalyticsEvent
import app.config2.ReportListener
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.getErrorFromDataError
import app.config4.PrivacyConfig
import app.config4.PrivacyManager
import app.executor.AppExecutors
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.GroupLockStatus
import com.dalrera.android.services.common.api.data.LockResponse
import com.dalrera.android.services.common.api.data.Poll
import com.dalrera.android.services.common.api.data.PollCallback
import com.dalrera.android.services.common.api.data.Status
import com.dalrera.android.services.privacy.model.PrivacySession
import kotlinx.coroutines.runBlocking
import lock.LockManager
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.ShadowSystemClock
import push.platform.XmsInjector
import push.platform.XmsInjectorConfig
import standin.StandInServer
import standin.privacy.PrivacyBackend
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * What the privacy tests share: the privacy back end's stand-in on loopback, the app's settings
 * pointed at it ("endpoints" / "privacy"), and the privacy service built as the application builds
 * it (PrivacyManager's builder) with what the app gives it: the account's tokens of the lines,
 * the remote configuration and the shared lock of the dialogs.
 */
object PrivacyTestEnv {

    val backend = PrivacyBackend()
    val server: StandInServer = StandInServer().install(backend).start()

    val context: Application get() = RuntimeEnvironment.getApplication()

    /** The app's side of the privacy service (app.playback.PrivacySessionSource in the app). */
    class App : PrivacyServiceProvider, ConfigurationListener {
        /** The account token of each line number. */
        val tokens = mutableMapOf("0601020304" to "token-alice", "0611223344" to "token-alice", "0699887766" to "token-carol")
        val remoteConfig = mutableMapOf<String, String?>()
        val events = CopyOnWriteArrayList<Event>()
        @Volatile var consentChanges = 0
        val locks = GrantingLocks()

        /** The web service calls reported (their name and outcome). */
        val calls = CopyOnWriteArrayList<String>()

        override fun getReportListener(): ReportListener = object : ReportListener {
            override fun onEvent(event: Event) { events += event }
            override fun onResult(report: AnalyticsEvent, dataResult: DataResult<*>) {
                calls += report.wsType + ":" + (if (dataResult is DataResult.Success) "ok" else (dataResult as DataResult.Failure).error.let { getErrorFromDataError(it) ?: it }) + report.kvStore
            }
        }
        override fun getHttpClient(): OkHttpClient = OkHttpClient()
        override fun getConfiguration(): ConfigurationRepository = Remote(remoteConfig)
        override fun getUserSettings(): LockManager = locks
        override suspend fun getSessionToken(privacySession: PrivacySession): Any? = tokens[privacySession.identifiant]
        override suspend fun onConsentsChanged() { consentChanges++ }
    }

    /** The shared lock of the dialogs, with no other dialog competing: every step is granted. */
    class GrantingLocks : LockManager {
        val calls = CopyOnWriteArrayList<String>()
        private val statuses = HashMap<Int, GroupLockStatus>()
        private fun set(group: Int, call: String, status: GroupLockStatus): LockResponse {
            calls += "$call($group)"
            statuses[group] = status
            return LockResponse(true)
        }
        override fun reserve2(groupId: Int, userId: Int) = set(groupId, "reserve", GroupLockStatus.Builder().reserve(userId).build())
        override fun lock2(groupId: Int, userId: Int) = set(groupId, "lock", GroupLockStatus.Builder().lock(userId).build())
        override fun free2(groupId: Int, userId: Int) = set(groupId, "free", GroupLockStatus.Builder().free().build())
        override fun done2(groupId: Int, userId: Int) = set(groupId, "done", GroupLockStatus.Builder().done(userId).build())
        override fun reset2(groupId: Int) = set(groupId, "reset", GroupLockStatus.Builder().reset().build())
        override fun resetUnheld() { calls += "resetUnheld" }
        override fun getGroupStatus(groupId: Int): GroupLockStatus = statuses[groupId] ?: GroupLockStatus.Builder().free().build()
        override fun observeGroup(groupId: Int): LiveData<GroupLockStatus> = MutableLiveData(getGroupStatus(groupId))
        override fun lockStatusFlow(): LiveData<GroupLockStatus> = MutableLiveData(GroupLockStatus.Builder().free().build())
    }

    /** The remote configuration's values, as the core services hand them over. */
    class Remote(private val values: Map<String, String?>) : ConfigurationRepository {
        override val statusDatabaseLive: LiveData<*> = MutableLiveData<Any>()
        override val status: LiveData<Status> = MutableLiveData()
        override fun getConfigValue(key: String, defaultValue: String?): String? = values[key] ?: defaultValue
        override fun getSettingLiveData(key: String, default: String?): LiveData<String?> = MutableLiveData(getConfigValue(key, default))
        override val pollLiveData: LiveData<Poll> = MutableLiveData()
        override suspend fun getNpsTimestamp(): Long = 0
        override suspend fun getStoreTimestamp(): Long = 0
        override fun onPollTriggered() {}
        override fun onPollCallback(pollCallback: PollCallback) {}
        override fun isPollPending(): Boolean = false
        override suspend fun isVoteStoreEnabled(): Boolean = false
        override suspend fun getVoteProtectionInDays(): Int = 0
        override fun applyRemoteConfig(keyValueMap: Map<String, String?>) {}
    }

    private val executors = object : AppExecutors {
        private val io = Executors.newSingleThreadExecutor()
        override fun getDiskIO() = io
        override fun getNetworkIO() = io
    }

    /**
     * Builds the privacy service as SfrTvApplication does, with a fresh database and no stored
     * privacy settings, and returns the app's side of it.
     */
    fun start(requestOptOut: Boolean = false, gelMinutes: Long = 1440L): App {
        // The app's packages that Robolectric instruments (see robolectric.properties) read its
        // clock, which starts near zero: move it to today's date.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Instant.now().toEpochMilli() - ShadowSystem.currentTimeMillis()))
        backend.clear()
        server.calls.clear()
        ServiceLocator.getService(context).putString("endpoints", "privacy", server.baseUrl + "/")
        val settings = ClientConfig.builder()
            .setContext(context)
            .setAppExecutors(executors)
            .setXmsInjector(XmsInjector(context, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.AUTO)))
            .build()
        val app = App()
        PrivacyManager.createBuilder()
            .setApplicationSettings(settings)
            .setPrivacyConfig(
                PrivacyConfig(
                    privacySource = "gen8-android",
                    gelDurationForRequestConsentsInMinute = gelMinutes,
                    requestOptInConsents = true,
                    requestOptOutConsents = requestOptOut,
                )
            )
            .setPrivacyCallback(app)
            .setDataServiceListener(app)
            .build()
        runBlocking { PrivacyManager.getInstance().getConsentManager().clearData() }
        return app
    }

    /** Runs the main looper (view models' work) until [condition] holds. */
    fun await(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what (calls to the stand-in: ${server.calls})")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
