package app.player

import android.app.Activity
import android.app.Application
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config2.ConfigurationRepository
import app.drm2.DrmConfig
import app.drm2.MediaSourceFactoryCallback
import app.start.Screens
import app.start.StandInApplication
import com.dalrera.android.services.common.api.data.Poll
import com.dalrera.android.services.common.api.data.PollCallback
import com.dalrera.android.services.common.api.data.Status
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.exoplayer.v2.vast.AdRequester
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import standin.StandInServer
import standin.ads.AdsBackend
import standin.licence.LicenceBackend
import standin.media.MediaBackend
import standin.reporting.ReportingBackend
import java.time.Duration

/**
 * What the player tests share: the player's back ends (media, ads, reporting, licence) among the
 * start's stand-ins (StandInApplication.backends), which the app's settings already point at.
 */
object PlayerTestEnv {

    /**
     * Getters, not stored values: each read returns whatever back ends StandInApplication holds at
     * that moment.
     */
    val media: MediaBackend get() = StandInApplication.backends.media
    val ads: AdsBackend get() = StandInApplication.backends.ads
    val reporting: ReportingBackend get() = StandInApplication.backends.reporting
    val licence: LicenceBackend get() = StandInApplication.backends.licence

    val server: StandInServer get() = StandInApplication.backends.server

    /**
     * Read from Robolectric on each access, so it is the application of the running test.
     */
    val context: Application get() = RuntimeEnvironment.getApplication()

    /**
     * For example, streamUrl("vod-film-1") gives "<baseUrl>/media/vod-film-1.wav"; the quality
     * report test compares the start report's streamUri with this same string.
     */
    fun streamUrl(name: String) = "${server.baseUrl}/media/$name.wav"

    /** The remote configuration of the services core, with only its defaults. */
    class DefaultsConfiguration : ConfigurationRepository {
        /**
         * Each LiveData here starts empty or holds only the default it was given.
         */
        override val statusDatabaseLive: LiveData<*> = MutableLiveData<Any>()
        override val status: LiveData<Status> = MutableLiveData()
        /**
         * Returns the caller's own default, so any setting read through this repository falls back
         * to what the caller passed.
         */
        override fun getConfigValue(key: String, defaultValue: String?): String? = defaultValue
        override fun getSettingLiveData(key: String, default: String?): LiveData<String?> = MutableLiveData(default)
        override val pollLiveData: LiveData<Poll> = MutableLiveData()
        /**
         * The timestamps and the vote protection are zero, no poll is ever pending, the vote store
         * is off, and the other calls do nothing.
         */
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
        /**
         * Without a DrmConfig there is no callback; with one, a bare anonymous callback that
         * overrides nothing.
         */
        override fun getAnalyticsConfig(): MediaSourceFactoryCallback? = drm?.let { object : MediaSourceFactoryCallback() {} }
        /**
         * The DRM config given to the constructor is handed back as the media repository.
         */
        override fun getMediaRepository(): DrmConfig? = drm
        override fun getViewController(): PlaybackController? = null
        /**
         * No plugins come from these settings, so a player built with them adds none from here.
         */
        override fun getPlayerPlugins(): List<*> = emptyList<Any>()
        override fun getCallbacks(): PlaybackCallbacks? = null
        override fun getVastHandler(): AdRequester? = vast
        override fun getConfigurationRepository(): ConfigurationRepository? = configuration
    }

    /**
     * The VAST URI is set only when one is given; the URL comes from streamUrl, so the file has
     * the .wav extension.
     */
    fun vodStream(name: String, type: MediaStream.StreamType = MediaStream.StreamType.VOD, vastUri: String? = null): MediaStream =
        MediaStream.builder().withUri(streamUrl(name)).withType(type).apply { vastUri?.let { withVastUri(it) } }.build()

    /** An H.264 decoder, which Robolectric's media list lacks. */
    fun addAvcDecoder() = ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("standin.avc.decoder").setCapabilities(
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)).setIsEncoder(false)
            .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel51 }))
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
            .build()).build())

    /** Runs the main looper until [condition] holds; fails after [timeoutMs]. */
    fun await(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        // The deadline is wall-clock time. The condition is checked before each step, so a
        // condition that already holds returns without running the looper. A timeout throws an
        // AssertionError that names what was awaited.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // With the looper paused, this advances shadow time by 50 ms and runs the tasks that
            // come due; the short real sleep lets background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Lays out [activity] until it shows a button reading [text] (a detail's play button), and returns it. */
    fun button(activity: Activity, text: String): Button {
        // A depth-first search in child order. A view that is not visible cuts off its whole
        // subtree, and the first Button whose text matches exactly is returned.
        fun find(view: View): Button? = when {
            view.visibility != View.VISIBLE -> null
            view is Button && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // Searches for up to 20 seconds; after each miss the activity is laid out again for 300 ms
        // through Screens.laidOut.
        val end = System.nanoTime() + Duration.ofSeconds(20).toNanos()
        while (System.nanoTime() < end) {
            find(activity.window.decorView)?.let { return it }
            Screens.laidOut(activity, Duration.ofMillis(300))
        }
        // One last search after the deadline. On failure, the message lists the screen's texts and
        // the calls the server received.
        return find(activity.window.decorView) ?: error("no \"$text\" button: ${Screens.texts(activity)} ${server.calls}")
    }
}
