/*
 * Callback interface for playback events that extends the error callbacks. Every method has an
 * empty default except onMediaReloading, which implementers must supply. MediaInfo2 is a mutable
 * snapshot of the current media that handlers can copy.
 */
package app.player4

import app.track.language.MultiLingualTrack
import app.drm.DrmSecurityLevel
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.media.VideoPixelQuality

interface PlayerEventListener : PlayerErrorListener {

    // convenience class for handler
    class MediaInfo2 {
        /**
         * Every field has a default, so the no-arg constructor yields an empty, enabled, non-live
         * snapshot with an UNKNOWN stream type.
         */
        var mediaStream : MediaStream? = null
        var enabled = true
        var startTimeMs = 0L
        var durationMs = 0L
        var positionMs = 0L
        var subtitleTrack : MultiLingualTrack? = null
        var audioTrack : MultiLingualTrack? = null
        var pixelQuality : VideoPixelQuality? = null
        var quality : VideoPixelQuality.Quality? = null
        var streamType = DrmSecurityLevel.UNKNOWN
        var url : String? = null
        var host : String? = null
        var licenseUrl : String? = null
        var title : String? = null
        var live = false

        constructor()

        /**
         * Shallow copy: each field is assigned in turn, so the stream, track and quality objects
         * are shared with the source.
         */
        constructor(mediaInfo: MediaInfo2) : this() {
            mediaStream = mediaInfo.mediaStream
            enabled = mediaInfo.enabled
            startTimeMs = mediaInfo.startTimeMs
            durationMs = mediaInfo.durationMs
            positionMs = mediaInfo.positionMs
            subtitleTrack = mediaInfo.subtitleTrack
            audioTrack = mediaInfo.audioTrack
            pixelQuality = mediaInfo.pixelQuality
            quality = mediaInfo.quality

            streamType = mediaInfo.streamType
            url = mediaInfo.url
            host = mediaInfo.host
            licenseUrl = mediaInfo.licenseUrl
            title = mediaInfo.title
            live = mediaInfo.live
        }

        /**
         * Always returns an empty string, so logging an instance shows none of its fields.
         */
        override fun toString() =
                ""
    }

    fun onPlaybackStarted() { }

    fun onProgress() { }

    fun onBufferingChanged(isBuffering: Boolean) { }

    fun onPlayingChanged(isPlaying: Boolean) {}

    fun onMediaLoaded(mediaInfo : MediaInfo2, mediaPlayer : MediaPlayer2) { }

    fun onMediaLoading(mediaInfo : MediaInfo2) { }

    fun onPlaybackEnded() { }

    fun onSeeking() { }

    fun onReady() { }

    /**
     * The only callback without a default body. It receives one of the ReloadPolicy values along
     * with the media snapshot and the player.
     */
    fun onMediaReloading(mediaInfo : MediaInfo2, mediaPlayer : MediaPlayer2, reloadPolicy : MediaPlayer2.ReloadPolicy)

    fun onVolumeChanged(volume: Int) { }

    fun onBandwidthChanged(bitrate: Int, width: Long, height: Long) {}

    fun onPositionChanged(newPosition: Long) { }

    fun onVideoSizeChanged2(width: Int, height: Int) { }

    fun onPlayerReset() { }

    /** The media was released (the player stops or moves to another stream). */
    fun onMediaReleased(fromUser: Boolean) { }

    fun onRetry() { }

    fun onPlaybackPaused() { }

    fun onRequestBlocked(url: String, host: String, isBlocked: Boolean) {}
}
