package app.player

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.client.ServiceLocator
import app.config2.ConfigurationRepository
import app.config2.ReportListener
import app.drm2.DrmConfig
import app.drm2.MediaSourceFactoryCallback
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.Poll
import com.dalrera.android.services.common.api.data.PollCallback
import com.dalrera.android.services.common.api.data.Status
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.exoplayer.v2.vast.AdRequester
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import standin.ads.AdsBackend
import standin.licence.LicenceBackend
import standin.media.MediaBackend
import standin.reporting.ReportingBackend
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the player tests share: one stand-in server on loopback with the media (streams made by
 * code), ads, reporting and licence back ends, the app's settings pointed at it, and the playback
 * settings the app gives its player (here without the container, which is not in the build yet).
 */
object PlayerTestEnv {

    val media = MediaBackend()
    val ads = AdsBackend()
    val reporting = ReportingBackend()
    val licence = LicenceBackend()

    val server: StandInServer = StandInServer().install(media).install(ads).install(reporting).install(licence).start()

    val context: Application get() = RuntimeEnvironment.getApplication()

    /** Points the app's "maagic" (ads) and "youbora" (reporting) back ends at the stand-in. */
    fun pointEndpoints() {
        val store = ServiceLocator.getService(context)
        store.putString("endpoints", "maagic", server.baseUrl + "/maagic/")
        store.putString("endpoints", "youbora", server.baseUrl)
    }

    fun streamUrl(name: String) = "${server.baseUrl}/media/$name.wav"

    /** The events the app's event sink received (the services core's in the app). */
    class RecordingSink : ReportListener {
        val events: MutableList<Event> = CopyOnWriteArrayList()
        override fun onEvent(event: Event) {
            events += event
        }
    }

    /** The remote configuration of the services core, with only its defaults. */
    class DefaultsConfiguration : ConfigurationRepository {
        override val statusDatabaseLive: LiveData<*> = MutableLiveData<Any>()
        override val status: LiveData<Status> = MutableLiveData()
        override fun getConfigValue(key: String, defaultValue: String?): String? = defaultValue
        override fun getSettingLiveData(key: String, default: String?): LiveData<String?> = MutableLiveData(default)
        override val pollLiveData: LiveData<Poll> = MutableLiveData()
        override suspend fun getNpsTimestamp(): Long = 0L
        override suspend fun getStoreTimestamp(): Long = 0L
        override fun onPollTriggered() {}
        override fun onPollCallback(pollCallback: PollCallback) {}
        override fun isPollPending(): Boolean = false
        override suspend fun isVoteStoreEnabled(): Boolean = false
        override suspend fun getVoteProtectionInDays(): Int = 0
        override fun applyRemoteConfig(keyValueMap: Map<String, String?>) {}
    }

    /** The playback settings the app hands its player (ExoMediaPlayerConfig in the app). */
    class Settings(
        private val vast: AdRequester? = null,
        private val drm: DrmConfig? = null,
        private val configuration: ConfigurationRepository? = DefaultsConfiguration(),
    ) : PlaybackSettings() {
        override fun getAnalyticsConfig(): MediaSourceFactoryCallback? = drm?.let { object : MediaSourceFactoryCallback() {} }
        override fun getMediaRepository(): DrmConfig? = drm
        override fun getViewController(): PlaybackController? = null
        override fun getPlayerPlugins(): List<*> = emptyList<Any>()
        override fun getCallbacks(): PlaybackCallbacks? = null
        override fun getVastHandler(): AdRequester? = vast
        override fun getConfigurationRepository(): ConfigurationRepository? = configuration
    }

    fun player(settings: PlaybackSettings): ExoMediaPlayer = ExoMediaPlayer(context, Handler(Looper.getMainLooper()), settings)

    fun vodStream(name: String, type: MediaStream.StreamType = MediaStream.StreamType.VOD, vastUri: String? = null): MediaStream =
        MediaStream.builder().withUri(streamUrl(name)).withType(type).apply { vastUri?.let { withVastUri(it) } }.build()

    /** Runs the main looper until [condition] holds; fails after [timeoutMs]. */
    fun await(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
