/*
 * Abstract base for the settings a playback screen supplies. Subclasses must return the
 * MediaSourceFactoryCallback, DrmConfig, view controller, plugins, callbacks, AdRequester and
 * ConfigurationRepository. They may override the defaults for audio attributes, skip interval and
 * the feature flags. The nested interfaces are the types handed back by getViewController and
 * getCallbacks. The companion holds process-wide state: an initialized flag and a once-computed
 * HEVC decoder check.
 */
package app.player

import android.view.View
import androidx.media.AudioAttributesCompat
import app.config2.ConfigurationRepository
import app.config2.ReportListener
import app.drm2.DrmConfig
import app.drm2.MediaSourceFactoryCallback
import com.welvelia.android.exoplayer.v2.vast.AdLoaderConfig
import app.player4.MediaPlayer2
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.exoplayer.v2.vast.AdRequester
import org.slf4j.LoggerFactory

abstract class PlaybackSettings {

    companion object {
        private val log = LoggerFactory.getLogger(PlaybackSettings::class.java)
        /**
         * Only the companion can change this because the setter is private; everyone else reads it
         * through isInitialized.
         */
        protected var initialized = false
            private set
        fun isInitialized() = initialized

        /** The device has an HEVC (H.265) video decoder. */
        val isHevcSupported: Boolean by lazy {
            // The codec list is scanned once, on first read, and the result is reused. Encoders
            // are skipped, MIME types match case-insensitively, and only the regular codec list is
            // consulted.
            android.media.MediaCodecList(android.media.MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
                !info.isEncoder && info.supportedTypes.any { it.equals("video/hevc", ignoreCase = true) }
            }
        }
    }

    private var adSettings: AdLoaderConfig? = null

    /**
     * The stream argument is ignored by default, so every stream gets movie content type and media
     * usage until a subclass overrides this.
     */
    open fun getAudioAttributes(stream: MediaStream?): AudioAttributesCompat {
        return AudioAttributesCompat.Builder()
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MOVIE)
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .build()
    }

    open fun getAdSettings() = adSettings

    abstract fun getAnalyticsConfig(): MediaSourceFactoryCallback?

    abstract fun getMediaRepository(): DrmConfig?

    open fun getSkipIntervalMs(): Long = 3000L // 3 seconds

    abstract fun getViewController(): PlaybackController?

    abstract fun getPlayerPlugins(): List<*>

    abstract fun getCallbacks(): PlaybackCallbacks?

    abstract fun getVastHandler(): AdRequester?

    abstract fun getConfigurationRepository(): ConfigurationRepository?
    open fun isSeekable(): Boolean = true
    /**
     * Ads and casting default to off; seeking, auto start and reporting default to on.
     */
    open fun isAdPlaybackEnabled(): Boolean = false
    open fun isCastEnabled(): Boolean = false
    open fun getDefaultSubtitleLanguage(): Boolean? = null
    open fun isAutoStartEnabled(): Boolean = true
    open fun  isReportingEnabled(): Boolean = true


    interface PlaybackController {
        fun attachPlayer(player: MediaPlayer2)
        fun attachView(playerView: View)
        fun stop()
        fun bindStream(stream: MediaStream)
    }

    /**
     * getStreamUrl, buildHeaders and getPlaybackSource may return null, and callers must allow for
     * that.
     */
    interface PlaybackCallbacks {
        fun onPlaybackCode(code: Int)
        fun onReady()
        fun onError(e: Exception)
        fun onWarning(e: Exception)
        fun onFatalError(e: Exception)
        fun getStreamUrl(stream: MediaStream): String?
        fun buildHeaders(stream: MediaStream): java.util.HashMap<*, *>?
        fun getPlaybackSource(): ReportListener?
        fun onUrlChanged(url: String)
    }
}
