/*
 * Forwards player lifecycle events to a PlaybackStatsTracker, converting the stream with the
 * injected StreamConverter on each report. onSeeking, onBandwidthChanged and onMediaReleased read
 * the media info stored by onMediaReloading, so they report nothing until a reload has happened.
 * onMediaReleased also clears that stored info. onMediaLoading reads its own argument and never
 * stores it. Each report is skipped when the media info is not enabled.
 */
package app.tracking.kafka

import app.media.content.PlaybackStatsTracker
import app.player4.MediaPlayer2
import app.player4.PlayerEventListener
import app.streaming.ReportApi
import org.slf4j.LoggerFactory

/**
 * Kafka player event listener
 */
class KafkaPlayerListener(
    private val converter: StreamConverter,
    kafkaBrokerDataService: ReportApi
) : PlayerEventListener {

    companion object {
        private val LOG = LoggerFactory.getLogger(KafkaPlayerListener::class.java)
    }

    /**
     * The tracker is created once, from the injected service, and lives as long as this listener.
     */
    private val sender: PlaybackStatsTracker =
        PlaybackStatsTracker(kafkaBrokerDataService = kafkaBrokerDataService)

    /**
     * Set only by onMediaReloading and reset to null on release.
     */
    private var currentMediaInfo: PlayerEventListener.MediaInfo2? = null

    override fun onMediaReleased(fromUser: Boolean) {
        val mediaInfo = currentMediaInfo
        // With no stored info the check is false, so nothing is sent, but the field is still
        // cleared below.
        if (mediaInfo?.enabled == true) {
            val content = converter.convert(mediaInfo.mediaStream)
            sender.onMediaReleased(mediaContent = content)
        }
        currentMediaInfo = null
    }

    override fun onMediaLoading(mediaInfo: PlayerEventListener.MediaInfo2) {
        // Live media is skipped. Audio and subtitle tracks are sent only when present, and
        // position only when a stream exists.
        if (mediaInfo.enabled && mediaInfo.live.not()) {
            val content = converter.convert(mediaInfo.mediaStream)

            mediaInfo.audioTrack?.let {
                sender.setAudioTrack(mediaContent = content, audioTrack = it.technicalName)
            }
            mediaInfo.subtitleTrack?.let {
                sender.setCaptionTrack(mediaContent = content, captionTrack = it.technicalName)
            }
            if (mediaInfo.mediaStream != null) {
                sender.onPositionUpdate(
                    mediaContent = content,
                    durationMs = mediaInfo.durationMs,
                    positionMs = mediaInfo.positionMs
                )
            }
        }
    }

    override fun onRetry() {
        // do nothing
    }

    override fun onProgress() {
        // do nothing
    }

    override fun onSeeking() {
        currentMediaInfo?.let {
            if (it.enabled) {
                val content = converter.convert(it.mediaStream)
                // A seek is reported to the tracker as onMediaLoaded for the stored media.
                sender.onMediaLoaded(mediaContent = content)
            }
        }
    }

    override fun onPlaybackEnded() {
        // do nothing
    }

    override fun onPlaybackStarted() {
        // do nothing
    }

    override fun onMediaReloading(
        mediaInfo: PlayerEventListener.MediaInfo2,
        mediaPlayer: MediaPlayer2,
        reloadingType: MediaPlayer2.ReloadPolicy
    ) {
        // Only stores the info for later events, replacing any earlier one, and sends no report.
        currentMediaInfo = mediaInfo
    }

    override fun onPlaybackPaused() {
        // do nothing
    }

    override fun onPlayingChanged(isPlaying: Boolean) {
        // do nothing
    }

    override fun onVolumeChanged(newVolume: Int) {
        // do nothing
    }

    override fun onBandwidthChanged(height: Int, width: Long, bitrate: Long) {
        currentMediaInfo?.let {
            if (it.enabled) {
                // The bitrate is passed to the tracker as its trackIndex.
                val content = converter.convert(currentMediaInfo?.mediaStream)
                sender.setTrackIndex(mediaContent = content, trackIndex = bitrate)
            }
        }
    }

    override fun onPositionChanged(positionMs: Long) {
        // do nothing
    }

    override fun onVideoSizeChanged2(width: Int, height: Int) {
        // do nothing
    }

    override fun onPlayerReset() {
        // do nothing
    }

    override fun onRequestBlocked(url: String, host: String, isMedia: Boolean) {
        // do nothing
    }
}
