/*
 * Requests and abandons Android audio focus and drives an ExoMediaPlayer from focus changes. The
 * last request passed in is kept, and abandonFocus and shouldPauseOnDuck both work from it.
 * getListener hands out a cached FocusListener for the player. That listener pauses, stops, ducks
 * or resumes the player, and calls back into the handler to abandon focus or to decide whether a
 * duck should pause.
 */
package playback.monitor

import android.content.Context
import android.media.AudioManager
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import app.player.ExoMediaPlayer

/**
 * Gère l'obtention et l'abandon de l'audio focus via les API Android.
 */
class AudioFocusHandler(context: Context) {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(AudioFocusHandler::class.java)
    }

    private val audioManager: AudioManager =
        context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Stored by requestFocus whether or not focus was granted. While null, abandonFocus does
     * nothing and shouldPauseOnDuck returns false.
     */
    private var focusRequest: AudioFocusRequestCompat? = null
    private var focusListener: FocusListener? = null

    fun getListener(player: ExoMediaPlayer): AudioManager.OnAudioFocusChangeListener {
        // The cached listener is reused only for an equal player. Any other player gets a new
        // listener that replaces the cache, which drops the old listener's wasPlaying state.
        return focusListener?.let { if (it.player == player) it else null }
            ?: FocusListener(this, player).also {
                focusListener = it
            }
    }

    fun requestFocus(request: AudioFocusRequestCompat): Boolean {
        focusRequest = request
        return AudioManagerCompat.requestAudioFocus(audioManager,request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun abandonFocus() {
        focusRequest?.let {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, it)
        }
    }

    fun shouldPauseOnDuck(): Boolean {
        return focusRequest?.let {
            it.willPauseWhenDucked() || it.audioAttributesCompat.contentType == androidx.media.AudioAttributesCompat.CONTENT_TYPE_SPEECH
        } ?: false
    }

    private class FocusListener(
        private val audioFocusHandler: AudioFocusHandler,
        val player: ExoMediaPlayer
    ) : AudioManager.OnAudioFocusChangeListener {

        companion object {
            private val logger = org.slf4j.LoggerFactory.getLogger(FocusListener::class.java)
        }

        /**
         * Set from player.isPlaying when a transient loss or a pausing duck stops playback, so a
         * player that was already paused is not resumed on gain.
         */
        private var wasPlaying: Boolean = false

        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // wasPlaying is true only after a transient loss paused playback. Restore full
                    // volume, resume once and clear it; otherwise undo any duck by restoring full volume.
                    if (wasPlaying) {
                        player.setVolume(1.0f)
                        player.play()
                        wasPlaying = false
                    } else if (player.isPlaying) {
                        player.setVolume(1.0f)
                    }
                }

                AudioManager.AUDIOFOCUS_LOSS -> {
                    // Cleared so that a later gain cannot resume a player that a permanent loss
                    // stopped.
                    wasPlaying = false
                    player.stop()
                    audioFocusHandler.abandonFocus()
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    wasPlaying = player.isPlaying
                    player.pause()
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    // Ducking lowers the volume to 0.2 unless the stored request pauses when
                    // ducked or has speech content. In that case it pauses and records wasPlaying,
                    // the same as a transient loss.
                    if (!audioFocusHandler.shouldPauseOnDuck()) {
                        player.setVolume(0.2f)
                    } else {
                        wasPlaying = player.isPlaying
                        player.pause()
                    }
                }
            }
        }
    }
}
