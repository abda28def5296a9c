/*
 * Watches manifest reloads during playback and stops the player when they show no progress. Three
 * counters run side by side: manifests completed while buffering with no segment load in between,
 * consecutive manifest loads of identical byte size, and consecutive DASH timeline updates with an
 * unchanged publish time. Each increment is passed to PlayerBehaviorListener. When a counter
 * equals its configured threshold, reportManifestError raises a PlayerBehaviorException. The
 * publish-time check needs setExoPlayer to have been called, and setStream restarts the counts.
 */
package playback.monitor

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import app.config2.ConfigurationRepository
import app.player.ExoMediaPlayer
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.exoplayer.v2.model.PlayerBehaviorCode
import com.welvelia.android.exoplayer.v2.model.PlayerBehaviorException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ManifestLoadMonitor(
    private val exoMediaPlayerImpl: ExoMediaPlayer,
    private val playerBehaviorListener: PlayerBehaviorListener,
    configurationRepository: ConfigurationRepository
) : AnalyticsListener {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(ManifestLoadMonitor::class.java)
    }

    private var exoPlayer: ExoPlayer? = null

    /**
     * Non-zero only while the player is buffering; only whether it is non-zero is read, and that
     * gates the manifest-without-fragment count.
     */
    private var bufferingStartTime: Long = 0
    private var manifestWithoutFragmentCount: Int = 0
    private var sameByteLoadedCount: Int = 0
    private var lastBytesLoaded: Long = 0
    private var samePublishingCount: Int = 0
    private var lastPublishingTime: Long = 0
    private var stream: MediaStream? = null

    /**
     * These are the defaults until configuration supplies a value. Counts start at 0 and only grow
     * or reset to 0, so -1 never matches and keeps those two checks off.
     */
    private var manifestWithoutFragmentThreshold = 20
    private var sameByteLoadedThreshold = -1
    private var samePublishingThreshold = -1

    /**
     * Each observer converts the setting to Int and keeps the current threshold when the value is
     * null or the conversion throws.
     */
    init {
        configurationRepository.getSettingLiveData(
            "dalrera-player-manifest-without-fragment-threshold",
            null
        ).observeForever {
            it?.run {
                try {
                    manifestWithoutFragmentThreshold = this.toInt()
                } catch (e: Exception) { }
            }
        }

        configurationRepository.getSettingLiveData(
            "dalrera-player-manifest-with-same-byte-loaded-threshold",
            null
        ).observeForever {
            it?.run {
                try {
                    sameByteLoadedThreshold = this.toInt()
                } catch (e: Exception) { }
            }
        }

        configurationRepository.getSettingLiveData(
            "dalrera-player-manifest-with-same-publishing-time-threshold",
            null
        ).observeForever {
            it?.run {
                try {
                    samePublishingThreshold = this.toInt()
                } catch (e: Exception) { }
            }
        }
    }

    private fun resetBufferingStartTime() {
        if (bufferingStartTime != 0L) {
            bufferingStartTime = 0
        }
    }

    /**
     * Resets every counter and last-seen value for a new stream, but leaves bufferingStartTime
     * alone because that follows player state.
     */
    fun setStream(stream: MediaStream?) {
        manifestWithoutFragmentCount = 0
        sameByteLoadedCount = 0
        lastBytesLoaded = 0
        samePublishingCount = 0
        lastPublishingTime = 0
        this.stream = stream
    }

    fun setExoPlayer(exoPlayer: ExoPlayer?) {
        this.exoPlayer = exoPlayer
    }

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData) {

        super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData)

        // Only loads with track type -1 count as manifests; any other completed load clears the
        // without-fragment count.
        if (mediaLoadData.trackType == -1) { // Manifest
            // The error fires once, when the count equals the threshold (20 by default). Later
            // increments reach only the listener until a segment load or setStream resets the
            // count.
            if (bufferingStartTime != 0L) {
                manifestWithoutFragmentCount++
                if (manifestWithoutFragmentCount == manifestWithoutFragmentThreshold) {
                    reportManifestError(
                        PlayerBehaviorCode.ERROR_MANIFEST_WITHOUT_FRAGMENT,
                        eventTime,
                        loadEventInfo
                    )
                }
                playerBehaviorListener.onManifestWithoutFragment(
                    manifestWithoutFragmentCount,
                    eventTime,
                    loadEventInfo
                )
            }

            // Example with threshold 2: sizes 5000, 5000, 5000 give counts 0 (differs from the
            // initial 0), 1 and 2, so the third load reports. A first load of 0 bytes matches the
            // initial value and counts at once.
            if (lastBytesLoaded == loadEventInfo.bytesLoaded) {
                val count = ++sameByteLoadedCount
                playerBehaviorListener.onManifestSameByteLoaded(
                    count,
                    eventTime,
                    loadEventInfo
                )
            } else {
                lastBytesLoaded = loadEventInfo.bytesLoaded
                sameByteLoadedCount = 0
            }

            // This is checked on every manifest load, including right after a reset, so a
            // threshold of 0 matches whenever the size changes.
            if (sameByteLoadedCount == sameByteLoadedThreshold) {
                reportManifestError(
                    PlayerBehaviorCode.ERROR_MANIFEST_SAME_BYTE_LOADED_COUNT,
                    eventTime,
                    loadEventInfo
                )
            }
        } else {
            manifestWithoutFragmentCount = 0
        }
    }

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData)

        // A segment load that has merely started also clears the count, not only a completed one.
        if (mediaLoadData.trackType != -1) {
            manifestWithoutFragmentCount = 0
        }
    }

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        super.onPlaybackStateChanged(eventTime, state)

        when(state) {
            Player.STATE_BUFFERING -> {
                // Entering buffering arms the manifest-without-fragment count; ready, idle and
                // ended disarm it.
                bufferingStartTime = System.currentTimeMillis()
            }
            Player.STATE_IDLE,
            Player.STATE_ENDED,
            Player.STATE_READY -> {
                resetBufferingStartTime()
            }
        }
    }

    override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {
        super.onTimelineChanged(eventTime, reason)

        // Only a DASH manifest has a publish time to compare; with no player set, or another
        // manifest type, nothing is counted. Otherwise the counting follows the byte-size check,
        // using publishTimeMs in place of bytesLoaded.
        val manifest = exoPlayer?.currentManifest as? DashManifest
        if (manifest != null) {
            if (manifest.publishTimeMs == lastPublishingTime) {
                val count = ++samePublishingCount
                playerBehaviorListener.onManifestSamePublishTime(
                    count,
                    eventTime,
                    manifest
                )
            } else {
                lastPublishingTime = manifest.publishTimeMs
                samePublishingCount = 0
            }

            if (samePublishingCount == samePublishingThreshold) {
                reportManifestError(
                    PlayerBehaviorCode.ERROR_MANIFEST_SAME_PUBLISHING_COUNT,
                    eventTime,
                    dashManifest = manifest
                )
            }
        }
    }

    // Reports the behavior error with diagnostic details, then stops the player
    private fun reportManifestError(
        code: PlayerBehaviorCode,
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo? = null,
        dashManifest: DashManifest? = null
    ) {
        // Fields are added only for the sources given: stream details when a stream is set, load
        // details for the load-based checks, and manifest times for the publish-time check. The
        // playback position is always included.
        exoMediaPlayerImpl.reportError(
            PlayerBehaviorException(
                code,
                HashMap<String, String>().apply {
                    stream?.run {
                        put("stream_uri", this.streamUri.toString())
                        put("stream_content", this.mediaContent.toString())
                    }
                    loadEventInfo?.run {
                        put("manifestUri", loadEventInfo.uri.toString())
                        put("byteLoaded", loadEventInfo.bytesLoaded.toString())
                    }
                    dashManifest?.run {
                        put("publishTimeMs", dashManifest.publishTimeMs.toString())
                        put("availabilityStartTimeMs", dashManifest.availabilityStartTimeMs.toString())
                        put("durationMs", dashManifest.durationMs.toString())
                    }
                    put(
                        "eventPlaybackPositionMs",
                        eventTime.eventPlaybackPositionMs.toString()
                    )

                }
            ),
            propagate = true
        )
        exoMediaPlayerImpl.stop()
    }
}
