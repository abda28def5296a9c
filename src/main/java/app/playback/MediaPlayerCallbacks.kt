/*
 * Connects a media player to the live stats tracker and reacts when a live session is aborted.
 * Until attachPlayer runs, no session listener is registered and mediaPlayer stays null, so
 * attachPlayer must come before an abort can stop anything. bindStream looks up the channel for
 * channel content and starts a tracker session for it, and stop ends the tracker's work.
 */
package app.playback

import android.view.View
import app.browse.ChannelContent
import app.channels.LiveSessionListener
import app.error2.PlaybackException2
import app.live.LiveSession
import app.live.SessionStatus
import app.player4.MediaPlayer2
import app.player.PlaybackSettings.PlaybackController
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.v2.model.MediaStream

class MediaPlayerCallbacks(
    private val appController: AppController,
) : PlaybackController {
    var mediaPlayer: MediaPlayer2? = null
        private set

    // Stops a playing player and reports an error when the live session gets aborted.
    private val playerListener: LiveSessionListener = object : LiveSessionListener {
        override fun onLiveSessionChanged(session: LiveSession?) {
            if (session != null) {
                val sessionStatus = session.liveSessionState
                if (sessionStatus == SessionStatus.ABORTED) {
                    val mediaPlayer = this@MediaPlayerCallbacks.mediaPlayer
                    // When no player is attached or it is not playing, the abort is ignored and no
                    // error is reported.
                    if (mediaPlayer != null && mediaPlayer.isPlaying) {
                        mediaPlayer.stop()
                        appController.errorManager.addError(PlaybackException2(
                            PlaybackException2.PlaybackReason.LiveSessionControl(
                                mediaPlayer.mediaStream,
                                session.abortReason,
                            ),
                        ))
                    }
                }
            }
        }
    }

    override fun attachPlayer(player: MediaPlayer2) {
        appController.statsTracker.addListener(playerListener)
        mediaPlayer = player
    }

    /**
     * Does nothing; the view is not used here.
     */
    override fun attachView(playerView: View) {}

    override fun bindStream(stream: MediaStream) {
        val mediaContent = stream.mediaContent
        // Only ChannelContent is looked up, by its epgId, and the first match wins; other content
        // or no match leaves channel null, so no session starts.
        val channel: Channel? = (mediaContent as? ChannelContent)?.let { content ->
            appController.liveChannelsDataService.findByEpgId(content.epgId).firstOrNull()
        }
        // The restart marker is compared by reference.
        val isLiveRestart = stream.type == MediaStream.StreamType.LIVE_RESTART
            && stream.entitlementId === "VIRTUAL_ENTITLEMENT_RESTART_NOT_LIVE"
        if (channel != null) {
            appController.statsTracker.startSession(channel, isLiveRestart)
        }
    }

    override fun stop() {
        appController.statsTracker.stop()
    }
}
