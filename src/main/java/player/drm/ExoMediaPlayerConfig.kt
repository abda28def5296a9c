/*
 * Supplies a PlaybackSettings implementation that mostly returns collaborators handed in at
 * construction, so the player gets its callbacks, DRM config, media-source factory and playback
 * controller from one object. It adds two pieces of logic: radio streams get music audio
 * attributes, and a KafkaPlayerListener plugin is produced only when an ad source was given. The
 * single DefaultStreamConverter created in init is shared by every plugin built.
 */
package player.drm

import androidx.media.AudioAttributesCompat
import app.config2.ConfigurationRepository
import app.drm2.DrmConfig
import app.drm2.MediaSourceFactoryCallback
import app.player.PlaybackSettings
import app.player.PlaybackSettings.PlaybackCallbacks
import app.player.PlaybackSettings.PlaybackController
import app.radio.RadioMediaContent
import app.servicescore.DeviceSettingsProvider
import app.streaming.ReportApi
import app.tracking.kafka.DefaultStreamConverter
import app.tracking.kafka.KafkaPlayerListener
import app.tracking.kafka.StreamConverter
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.exoplayer.v2.vast.AdRequester

class ExoMediaPlayerConfig(
    exoMediaPlayerReporter: PlaybackCallbacks,
    mediaSourceFactoryCallback: MediaSourceFactoryCallback,
    drmFactoryCallback: DrmConfig,
    liveSessionController: PlaybackController,
    adSource: ReportApi?,
    vastConfig: AdRequester?
) : PlaybackSettings() {
    private val reporter: PlaybackCallbacks
    private val mediaSourceFactoryCallback: MediaSourceFactoryCallback
    private val drmFactoryCallback: DrmConfig
    private val liveSessionController: PlaybackController
    private val adSource: ReportApi?
    private val vastConfig: AdRequester?
    private val adTracker: StreamConverter

    init {
        this.reporter = exoMediaPlayerReporter
        this.mediaSourceFactoryCallback = mediaSourceFactoryCallback
        this.drmFactoryCallback = drmFactoryCallback
        this.liveSessionController = liveSessionController
        this.adSource = adSource
        this.vastConfig = vastConfig
        // Created once per config, so every listener returned by getPlayerPlugins uses this same
        // converter.
        this.adTracker = DefaultStreamConverter()
    }

    override fun getVastHandler(): AdRequester? {
        return this.vastConfig
    }

    /**
     * A null stream or any non-radio content falls through to the base class; only
     * RadioMediaContent gets media usage with the music content type.
     */
    override fun getAudioAttributes(mediaStream: MediaStream?): AudioAttributesCompat {
        if (mediaStream != null) {
            val mediaContent = mediaStream.mediaContent
            if (mediaContent is RadioMediaContent) {
                return AudioAttributesCompat.Builder().setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC).build()
            }
        }
        return super.getAudioAttributes(mediaStream)
    }

    /**
     * Looked up from DeviceSettingsProvider on each call rather than kept in a field.
     */
    override fun getConfigurationRepository(): ConfigurationRepository {
        return DeviceSettingsProvider.getSettings()
    }

    override fun getMediaRepository(): DrmConfig {
        return this.drmFactoryCallback
    }

    override fun getViewController(): PlaybackController {
        return this.liveSessionController
    }

    override fun getAnalyticsConfig(): MediaSourceFactoryCallback {
        return this.mediaSourceFactoryCallback
    }

    /**
     * Builds a new list on every call: empty when no ad source was passed, otherwise one listener
     * pairing the shared converter with that source.
     */
    override fun getPlayerPlugins(): List<KafkaPlayerListener?> {
        val arrayList = ArrayList<KafkaPlayerListener?>()
        if (this.adSource != null) {
            arrayList.add(KafkaPlayerListener(this.adTracker, this.adSource))
        }
        return arrayList
    }

    override fun getCallbacks(): PlaybackCallbacks {
        return this.reporter
    }
}
