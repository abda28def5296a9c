/*
 * Relays every player event it receives to each registered listener, so one player callback can
 * feed several consumers. Listeners are held in a copy-on-write list, so adding or removing one
 * during a dispatch does not disturb the iteration already running. State changes are filtered:
 * the last relayed state is remembered and repeats are dropped.
 */
package app.player

import app.player4.MediaPlayer2
import java.util.concurrent.CopyOnWriteArrayList
import org.slf4j.LoggerFactory

// Simple dispatcher to fan out events to multiple listeners
class PlayerListenerDispatcher : MediaPlayer2.MediaPlayerListener {
    companion object {
        private val logger = LoggerFactory.getLogger(PlayerListenerDispatcher::class.java)
    }

    /**
     * Iteration works on a snapshot, so a listener added during a dispatch only receives events
     * from the next dispatch onward.
     */
    private val listeners = CopyOnWriteArrayList<MediaPlayer2.MediaPlayerListener>()

    override fun onError(reason: MediaPlayer2.PlayerErrorReason, exception: Exception) {
        listeners.forEach { it.onError(reason, exception) }
    }

    override fun onVideoSizeChanged(width: Int, height: Int, pixelRatio: Float) {
        listeners.forEach { it.onVideoSizeChanged(width, height, pixelRatio) }
    }

    override fun onAdBreaksChanged(adBreaks: List<app.player4.AdBreak>) {
        listeners.forEach { it.onAdBreaksChanged(adBreaks) }
    }
    override fun onLiveWindowChanged(isLive: Boolean, liveWindowStartMs: Long, maxLiveWindowEndMs: Long) {
        listeners.forEach { it.onLiveWindowChanged(isLive, liveWindowStartMs, maxLiveWindowEndMs) }
    }

    /**
     * Starts null, so the first state received is always relayed. Listeners added later are not
     * sent the current state.
     */
    private var currentState: MediaPlayer2.PlayerState? = null

    override fun onStateChanged(state: MediaPlayer2.PlayerState) {
        // Ne relayer que si l'état a réellement changé (idempotence)
        if (currentState == state) {
            return
        }
        currentState = state
        listeners.forEach { it.onStateChanged(state) }
    }


    fun addListener(listener: MediaPlayer2.MediaPlayerListener) {
        // Évite les doublons
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        
        listeners.forEach { listener ->
        }
    }

    fun removeListener(listener: MediaPlayer2.MediaPlayerListener) {
        // Removing a listener that was never registered leaves the list unchanged.
        listeners.remove(listener)
        listeners.forEach { listener ->
        }
    }
}
