/*
 * Turns player callbacks into analytics events sent through PlaybackCallbacks.playbackSource.
 * onMediaReloading sets the stream that later errors are reported against and sends a retry event
 * when the reload keeps the error counter. onRetry clears the stream again. FATAL errors become an
 * error event keyed by the play event name, plus a player_media_error event for content errors.
 * Every error event carries the error metadata, the exception info and the stream headers, and
 * with trickMode set its key is marked by prefixTrickMode or suffixTrickMode.
 */
package ads.tracking

import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.Criticality
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import playback.ExoMediaPlayer.PlaybackCallbacks
import player.MediaPlayer
import app.player4.PlayerEventListener

/**
 * Turns [MediaPlayerError]s of the current stream into error events, optionally marking keys for
 * trick mode, and reports retries and unclosed sessions.
 */
class PlayerEventReporter(
    private val reporter: PlaybackCallbacks,
    private val trickMode: Boolean,
) : PlayerEventListener {
    private var currentStream: MediaStream? = null
    private var reloadCount: Int = 0

    private fun sendFatalError(
        stream: MediaStream,
        error: MediaPlayerError,
    ) {
        // A null stream type yields no error event here, but a content error still goes to
        // sendMediaError below.
        getPlayEventName(stream)?.let { eventName ->
            val errorValue = error.code + "#" + error.message
            val event = Event.newBuilder()
                .typeError()
                .key(eventName)
                .value(errorValue)
                .kvStore(error.metadata)
            error.exception?.message?.let { event.addInfoToKvStore(it) }
            event.addToKvStore(error.exception)
            // Headers are added entry by entry on top of the error metadata rather than passed as
            // one map.
            reporter.buildHeaders(stream)?.let { copyKvStore(event, it) }
            reporter.playbackSource.sendEvent(event.build())
        }
        if (error.isContentError) {
            sendMediaError(stream, error)
        }
    }

    private fun sendNonFatalError(
        stream: MediaStream,
        error: MediaPlayerError,
    ) {
        val event = Event.newBuilder()
            .type("dalrera-player")
            .key(prefixTrickMode(error.code))
            .value(error.message)
            .kvStore(error.metadata)
        error.exception?.message?.let { event.addInfoToKvStore(it) }
        event.addToKvStore(error.exception)
        reporter.buildHeaders(stream)?.let { copyKvStore(event, it) }
        reporter.playbackSource.sendEvent(event.build())
    }

    /**
     * Same mapping as PlaybackDurationReporter's play events, then suffixed in trick mode; for
     * example, "live_play" becomes "live_play_trickmode".
     */
    private fun getPlayEventName(stream: MediaStream): String? {
        val eventName = when (stream.type) {
            MediaStream.StreamType.LIVE -> "live_play"

            MediaStream.StreamType.LIVE_RESTART -> "restart_play"

            MediaStream.StreamType.REPLAY -> "catchup_play"

            MediaStream.StreamType.VOD -> "vod_play"

            MediaStream.StreamType.NPVR -> "npvr_play"

            MediaStream.StreamType.RADIO -> "radio_play"

            MediaStream.StreamType.OTHER -> "other_play"

            null -> null
        }
        return suffixTrickMode(eventName)
    }

    private fun copyKvStore(
        event: Event.Builder,
        kvStore: Map<String, String?>,
    ) {
        for (key in kvStore.keys) {
            event.addToKvStore(key, kvStore[key])
        }
    }

    private fun prefixTrickMode(key: String?): String? {
        if (key == null) return null
        // An empty key is kept as is, so the prefix never stands alone; for example, "1002"
        // becomes "trickmode:1002".
        if (!trickMode || key.isEmpty()) return key
        return "trickmode:$key"
    }

    private fun suffixTrickMode(eventName: String?): String? {
        if (eventName == null) return null
        if (!trickMode || eventName.isEmpty()) return eventName
        return "${eventName}_trickmode"
    }

    private fun clearStream() {
        currentStream = null
    }

    override fun onReloadRequested(
        phase: Int,
        max: Int?,
    ) {
        // Phases 0 and 1 send nothing. The value pairs the phase with whether it reached max:
        // phase 3 of 5 gives "3:false", and phase 5 of 5 gives "5:true". A null max becomes -1, so
        // any reported phase reads true.
        if (phase > 1) {
            val unclosedEvent = Event.newBuilder()
                .type("dalrera-player")
                .key("unclosed_sessions")
                .value(phase.toString() + ":" + (phase >= (max ?: -1)))
                .build()
            reporter.playbackSource.sendEvent(unclosedEvent)
        }
    }

    private fun sendMediaError(
        stream: MediaStream,
        error: MediaPlayerError,
    ) {
        // Sent only when the stream has media content; the key is the trick-mode-prefixed
        // "code#message" and the value is the content id and title.
        stream.mediaContent?.let { mediaContent ->
            val errorCode = error.code + "#" + error.message
            val errorEvent = Event.newBuilder()
                .type("player_media_error")
                .key(prefixTrickMode(errorCode))
                .value(mediaContent.id + " - " + mediaContent.title)
                .kvStore(error.metadata)
            errorEvent.addInfoToKvStore(errorCode)
            reporter.buildHeaders(stream)?.let { copyKvStore(errorEvent, it) }
            reporter.playbackSource.sendEvent(errorEvent.build())
        }
    }

    override fun onMediaReloading(
        mediaInfo: PlayerEventListener.MediaInfo,
        mediaPlayer: MediaPlayer,
        reloadingType: MediaPlayer.ReloadPolicy,
    ) {
        clearStream()
        currentStream = mediaInfo.mediaStream
        reloadCount = 0
        when (reloadingType) {
            // Only a reload that keeps the error counter counts as a retry here;
            // PlaybackDurationReporter sends its play event for NONE and
            // RELOAD_WITH_ERROR_COUNTER_RESET instead.
            MediaPlayer.ReloadPolicy.RELOAD_WITHOUT_ERROR_COUNTER_RESET -> {
                reporter.playbackSource.sendEvent(
                    Event.newBuilder()
                        .type("dalrera-player")
                        .key("event")
                        .value("retry")
                        .build(),
                )
            }
            else -> {}
        }
    }

    override fun onMediaError(mediaPlayerError: MediaPlayerError) {
        // Errors are dropped while no stream is set, which holds after onRetry until the next
        // reload.
        currentStream?.let { stream ->
            when (mediaPlayerError.criticality) {
                Criticality.FATAL -> sendFatalError(stream, mediaPlayerError)

                // NON_FATAL and STAT errors are sent as "dalrera-player" events keyed by the error
                // code.
                Criticality.NON_FATAL, Criticality.STAT -> sendNonFatalError(stream, mediaPlayerError)
            }
        }
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
    ) {
        // Counts video size changes since the last reload.
        reloadCount += 1
    }

    override fun onRetry() {
        clearStream()
    }

    override fun onBufferingChanged(isBuffering: Boolean) {
        // A buffering change keeps the stream, so errors that follow it are still reported.
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(PlayerEventReporter::class.java)
    }
}
