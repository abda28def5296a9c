package app.player4

import com.dalrera.android.tv.v2.model.MediaStream
import java.util.EventListener

/**
 * playMediaStream defaults startPositionMs to Long.MIN_VALUE + 1, meaning no start position, and
 * skipCache to true. The listener's ad-break and live-window callbacks have empty defaults; the
 * other three must be implemented.
 */
interface MediaPlayer2 {

    // reload policy
    enum class ReloadPolicy {
        NONE,
        /**
         * Reloads and clears the error counter, so counting starts over.
         */
        RELOAD_WITH_ERROR_COUNTER_RESET,
        /**
         * Reloads but keeps the counter, so repeated failures keep adding up.
         */
        RELOAD_WITHOUT_ERROR_COUNTER_RESET
    }

    // player error reason
    enum class PlayerErrorReason {
        PLAYER,
        DRM,
        LOAD,
        VPN,
        COUNTRY,
        NETWORK,
        TOKEN_EXPIRED,
        HDCP_CAPABILITIES,
        DEVICE_NOT_AUTHORIZED,
        MAX_DEVICES,
        PLAYER_BEHAVIOR
    }

    // player state
    enum class PlayerState {
        READY,
        BUFFERING,
        ENDED,
        IDLE
    }

    // media player listener
    interface MediaPlayerListener : EventListener {

        // error callback
        fun onError(reason : PlayerErrorReason, exception: Exception)

        // size changed callback
        fun onVideoSizeChanged(width: Int, height: Int, pixelRatio : Float)

        // state changed callback
        fun onStateChanged(state : PlayerState)

        // callback for ad breaks
        fun onAdBreaksChanged(adBreaks : List<AdBreak>) {}

        // callback for contextual live properties has changed
        fun onLiveWindowChanged(isLive : Boolean, startOffsetPositionMs : Long, liveCurrentPositionMs : Long) {}
    }

    // play program, start position defaults to unset
    fun playMediaStream(mediaStream : MediaStream?, autoStart : Boolean, forceReload : Boolean = false, skipCache : Boolean = true, startPositionMs: Long = -9223372036854775807L)

    // current media stream
    val mediaStream : MediaStream?

    // stop program
    fun stop()

    // is player started and in playing state
    val isPlaying : Boolean

    // register event listener
    fun registerEventListener(eventListener : PlayerEventListener?)

    // unregister event listener
    fun unregisterEventListener(eventListener : PlayerEventListener?)
}
