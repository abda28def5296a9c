/*
 * Times each loaded stream and reports how long it stayed current. onMediaReloading closes the
 * previous stream through reportAndReset, which sends its duration in whole seconds. It then
 * stores the new stream, its enabled flag and a start time, and sends a play user action for the
 * policies NONE and RELOAD_WITH_ERROR_COUNTER_RESET. onRetry closes the stream the same way. Both
 * events go through the shared PlaybackCallbacks and are skipped when the flag is off, the stream
 * type is null or no stream URL is found.
 */
package ads.tracking

import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import playback.ExoMediaPlayer.PlaybackCallbacks
import player.MediaPlayer
import app.player4.PlayerEventListener
import app.player4.PlayerEventListener.MediaInfo

/**
 * Sends a `*_play` user action when a stream is loaded and a `duration_*` event with the elapsed
 * seconds when it is released; nothing is sent when reporting is disabled for the media.
 */
class PlaybackDurationReporter(
    private val reporter: PlaybackCallbacks,
) : PlayerEventListener {
    private var currentStream: MediaStream? = null
    /**
     * Zero means nothing is being timed, so reportAndReset sends no duration.
     */
    private var startTimeMillis: Long = 0
    private var pauseStartMillis: Long = 0
    private var pausedDurationMillis: Long = 0
    private var firstPauseOffsetMillis: Long = 0
    /**
     * Belongs to the current stream and is read when that stream's duration is sent, before the
     * next reload overwrites it.
     */
    private var reportEnabled: Boolean = true

    private fun durationEventType(stream: MediaStream): String? =
        when (stream.type) {
            MediaStream.StreamType.LIVE -> "duration_live"

            MediaStream.StreamType.LIVE_RESTART -> "duration_restart"

            MediaStream.StreamType.REPLAY -> "duration_catchup"

            MediaStream.StreamType.VOD -> "duration_vod"

            MediaStream.StreamType.NPVR -> "duration_npvr"

            MediaStream.StreamType.RADIO -> "duration_radio"

            MediaStream.StreamType.OTHER -> "duration_other"

            null -> null
        }

    /**
     * A duration is sent only when a start time is set.
     * Otherwise the stream is dropped without an event.
     */
    private fun reportAndReset() {
        if (startTimeMillis > 0) {
            currentStream?.let { sendDurationEvent(it, System.currentTimeMillis() - startTimeMillis) }
            startTimeMillis = 0
            pausedDurationMillis = 0
        }
        currentStream = null
    }

    private fun sendDurationEvent(
        stream: MediaStream,
        duration: Long,
    ) {
        if (!reportEnabled) return
        val key = durationEventType(stream) ?: return
        val streamUrl = reporter.getStreamUrl(stream) ?: return
        // The duration event carries the stream URL as key and whole seconds as value; for
        // example, 125,400 ms becomes "125". The play event below puts the URL in the value
        // instead.
        val event = Event.newBuilder()
            .type(key)
            .key(streamUrl)
            .value((duration / 1000).toString())
        reporter.buildHeaders(stream)?.let { event.kvStore(it) }
        event.addToKvStore("mode", "device")
        reporter.playbackSource.sendEvent(event.build())
    }

    private fun sendPlayEvent(stream: MediaStream) {
        if (!reportEnabled) return
        val key = playEventType(stream) ?: return
        val streamUrl = reporter.getStreamUrl(stream) ?: return
        val event = Event.newBuilder()
            .typeUserAction()
            .key(key)
            .value(streamUrl)
        reporter.buildHeaders(stream)?.let { event.kvStore(it) }
        event.addToKvStore("mode", "device")
        reporter.playbackSource.sendEvent(event.build())
    }

    private fun playEventType(stream: MediaStream): String? =
        when (stream.type) {
            MediaStream.StreamType.LIVE -> "live_play"

            MediaStream.StreamType.LIVE_RESTART -> "restart_play"

            MediaStream.StreamType.REPLAY -> "catchup_play"

            MediaStream.StreamType.VOD -> "vod_play"

            MediaStream.StreamType.NPVR -> "npvr_play"

            MediaStream.StreamType.RADIO -> "radio_play"

            MediaStream.StreamType.OTHER -> "other_play"

            null -> null
        }

    override fun onPlaybackEnded() {
        pauseStartMillis = System.currentTimeMillis()
    }

    override fun onSeeking() {
        // Set once per stream, on the first seek, to the milliseconds between load and that seek.
        if (firstPauseOffsetMillis == 0L) firstPauseOffsetMillis = System.currentTimeMillis() - startTimeMillis
        // Adds the gap between the last onPlaybackEnded and the first seek after it; later seeks
        // leave it unchanged once it is non-zero.
        if (pausedDurationMillis == 0L && pauseStartMillis != 0L) pausedDurationMillis += System.currentTimeMillis() - pauseStartMillis
    }

    override fun onMediaReloading(
        mediaInfo: MediaInfo,
        mediaPlayer: MediaPlayer,
        reloadingType: MediaPlayer.ReloadPolicy,
    ) {
        // Must run before the fields are overwritten, so that the old stream's duration and
        // enabled flag are used.
        reportAndReset()
        currentStream = mediaInfo.mediaStream
        reportEnabled = mediaInfo.enabled
        startTimeMillis = System.currentTimeMillis()
        pauseStartMillis = 0
        pausedDurationMillis = 0
        firstPauseOffsetMillis = 0
        // Other policies, such as RELOAD_WITHOUT_ERROR_COUNTER_RESET, restart the timer without a
        // play event.
        when (reloadingType) {
            MediaPlayer.ReloadPolicy.NONE,
            MediaPlayer.ReloadPolicy.RELOAD_WITH_ERROR_COUNTER_RESET,
            -> currentStream?.let { sendPlayEvent(it) }

            else -> {}
        }
    }

    override fun onRetry() {
        // Sends the duration so far and clears the stream; the start time is zeroed, so a second
        // retry sends nothing.
        reportAndReset()
    }

    override fun onBufferingChanged(isBuffering: Boolean) {
        // The end of buffering does not end the stream; its duration is reported when the next
        // stream loads or on a retry.
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(PlaybackDurationReporter::class.java)
    }
}
