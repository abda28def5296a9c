/*
 * Bridges Media3 player state callbacks to PlayerAdapter analytics events. Buffering maps to
 * fireBufferBegin, ready maps to fireBufferEnd, ended maps to fireStop, and idle calls the onIdle
 * hook. The last state seen is kept in playbackState so that onPositionDiscontinuity can drop
 * jumps reported while idle. Player errors become analytics errors only when they are source
 * errors caused by falling behind the live window, and every error and state change is also
 * written to the debug log.
 */
package app.playback2

import analytics.log.AnalyticsLog
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.BehindLiveWindowException
import app.player.analytics.PlayerAdapter

/**
 * Custom PlayerAdapter that includes diagnostic logging.
 * Allows debugging playback state transitions.
 */
internal open class Media3Adapter( player: ExoPlayer ) : PlayerAdapter<ExoPlayer>( player ), Player.Listener {

    /** Current Media3 playback state */
    open var playbackState = Player.STATE_IDLE

    /**
     * Runs from onPlaybackStateChanged after playbackState is already STATE_IDLE, and the base
     * version does nothing.
     */
    protected open fun onIdle() {
        // Hook for subclasses, called on STATE_IDLE
    }

    override fun getPlayerName(): String {
        return "Media3"
    }

    override fun onPlaybackStateChanged( state: Int ) {
        // Stored before dispatch so that onIdle and later discontinuity callbacks see the new
        // state.
        playbackState = state
        var log = "onPlaybackStateChanged: "
        when ( state ) {
            Player.STATE_IDLE -> {
                log += "STATE_IDLE"
                onIdle()
            }

            Player.STATE_BUFFERING -> {
                log += "STATE_BUFFERING"
                fireBufferBegin()
            }

            Player.STATE_READY -> {
                log += "STATE_READY"
                fireBufferEnd()
            }

            Player.STATE_ENDED -> {
                log += "STATE_ENDED"
                fireStop()
            }
        }
        // Logged for every state; an unrecognised state value logs only the prefix and fires no
        // event.
        AnalyticsLog.debug( log )
    }

    override fun onPlayerError( error: PlaybackException ) {
        if ( error is ExoPlaybackException ) {
            // Only a TYPE_SOURCE error whose source exception is BehindLiveWindowException reaches
            // fireError, with the cause's class name as the first two arguments; other errors are
            // only logged.
            if ( error.type == ExoPlaybackException.TYPE_SOURCE && error.sourceException is BehindLiveWindowException ) {
                error.cause?.javaClass?.name.let { className ->
                    fireError( className, className, error.message )
                }
            }
        }
        AnalyticsLog.debug( "onPlayerError: " + error )
    }

    override fun onPositionDiscontinuity( oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int ) {
        // Ignore discontinuities while idle
        if ( playbackState != Player.STATE_IDLE ) {
            super.onPositionDiscontinuity( oldPosition, newPosition, reason )
        }
    }
}
