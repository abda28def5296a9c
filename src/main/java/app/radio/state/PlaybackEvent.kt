package app.radio.state

import com.dalrera.android.tv.radio.model.Radio

/**
 * One-off events of the radio screen's view model for the screen.
 */
sealed interface PlaybackEvent {

    /** A radio was chosen for playback on the cast device. */
    data class RadioSelected(val radio: Radio) : PlaybackEvent
}
