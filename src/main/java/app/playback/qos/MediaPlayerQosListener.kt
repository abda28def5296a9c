/*
 * Relays player events to an OverlayManager held through a SoftReference. These are start,
 * progress, buffering, seek, pause, end, retry, errors, blocked requests, volume and bandwidth.
 * onMediaLoading also takes a snapshot of buffer length, tracks, title, state and stream details.
 * That snapshot needs the player saved by onMediaReloading, so it does nothing until a reload has
 * been seen and that player is an ExoMediaPlayer.
 */
package app.playback.qos

import androidx.media3.common.Player
import com.dalrera.android.tv.v2.model.MediaPlayerError
import app.player.ExoMediaPlayer
import app.player4.MediaPlayer2
import app.player4.PlayerEventListener
import java.lang.ref.SoftReference

class MediaPlayerQosListener(qosProvider: OverlayManager) : PlayerEventListener {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(MediaPlayerQosListener::class.java)
    }

    /**
     * This stays null until onMediaReloading sets it, and that method is the only place it
     * changes.
     */
    private var mediaPlayerRef: SoftReference<MediaPlayer2>? = null
    private val qosProviderRef = SoftReference<OverlayManager>(qosProvider)

    /**
     * READY splits into playing or paused by playWhenReady, while a null player or any other state
     * gives unknown.
     */
    private fun describePlaybackState(player: Player?): String {
        val playbackState = player?.playbackState
        val stateLabel = when (playbackState) {
            Player.STATE_BUFFERING -> "buffering"
            Player.STATE_ENDED -> "ended"
            Player.STATE_IDLE -> "idle"
            Player.STATE_READY -> if (player?.playWhenReady == true) "playing" else "paused"
            else -> "unknown"
        }

        return "%s".format(
            stateLabel
        )
    }

    override fun onPlaybackStarted() {
        qosProviderRef.get()?.reportPlaybackStarted()
    }

    override fun onProgress() {
        qosProviderRef.get()?.reportProgress()
    }

    override fun onBufferingChanged(buffering: Boolean) {
        // Only the fact of a change is reported, and the buffering flag itself is not forwarded.
        qosProviderRef.get()?.reportBufferingChanged()
    }

    override fun onMediaLoading(mediaInfo: PlayerEventListener.MediaInfo2) {
        val mediaPlayer = mediaPlayerRef?.get()
        if (mediaPlayer == null || mediaPlayer !is ExoMediaPlayer) return

        val player = mediaPlayer.player
        val qos = qosProviderRef.get()
        qos?.let {
            // While playing, buffer length is bufferedPosition minus contentPosition. For example,
            // 42000 minus 30000 gives 12000 ms.
            if (mediaPlayer.isPlaying) {
                player?.let { exoPlayer ->
                    val currentPosition = exoPlayer.contentPosition
                    val bufferedPosition = exoPlayer.bufferedPosition
                    val bufferMs = bufferedPosition - currentPosition
                    qos.setBufferLength(bufferMs)
                }
                it.setStartTime(mediaInfo.startTimeMs)
                qos.setTracks(mediaInfo.audioTrack, mediaInfo.subtitleTrack)
                mediaInfo.mediaStream?.mediaContent?.let { content ->
                    qos.setContentTitle(content.title)
                }
            } else {
                // When not playing, buffer length and bandwidth are reported as zero in place of
                // live values.
                it.setBufferLength(0L)
                it.setBandwidth(0, 0L, 0L)
            }
            // The state, stream type, host and URL are reported whether or not the player is
            // playing.
            it.setPlaybackState(describePlaybackState(player))
            it.setStreamType(mediaInfo.streamType)
            it.setHost(mediaInfo.host)
            it.setUrl(mediaInfo.url)
        }
        return
    }

    override fun onPlaybackEnded() {
        qosProviderRef.get()?.reportPlaybackEnded()
    }

    override fun onSeeking() {
        qosProviderRef.get()?.reportSeeking()
    }

    override fun onMediaReloading(mediaInfo: PlayerEventListener.MediaInfo2, mediaPlayer: MediaPlayer2, reloadingType: MediaPlayer2.ReloadPolicy) {
        // The saved player is what later onMediaLoading calls read their positions and state from.
        mediaPlayerRef = SoftReference(mediaPlayer)
        qosProviderRef.get()?.reportMediaReloading()
    }

    override fun onMediaError(mediaPlayerError: MediaPlayerError) {
        qosProviderRef.get()?.reportMediaError(mediaPlayerError)
    }

    override fun onVolumeChanged(volume: Int) {
        qosProviderRef.get()?.setVolume(volume.toString())
    }

    override fun onBandwidthChanged(bandwidth: Int, bytesTransferred: Long, elapsedMs: Long) {
        qosProviderRef.get()?.setBandwidth(bandwidth, bytesTransferred, elapsedMs)
    }

    override fun onRetry() {
        qosProviderRef.get()?.reportRetry()
    }

    override fun onPlaybackPaused() {
        qosProviderRef.get()?.reportPlaybackPaused()
    }

    override fun onRequestBlocked(url: String, host: String, isMasterManifest: Boolean) {
        // Only the host is forwarded, and url and isMasterManifest are dropped.
        qosProviderRef.get()?.reportRequestBlocked(host)
    }
}
