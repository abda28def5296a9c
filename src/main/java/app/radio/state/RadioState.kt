/*
 * Describes what the radio screen shows: either a loading placeholder, or loaded data with the
 * item list, an optional cast message for the header and an optional selected radio. The selected
 * radio carries its index in the list and its playback phase.
 */
package app.radio.state

import app.core.text.CastStatusText
import kotlinx.collections.immutable.ImmutableList

sealed interface RadioState {

    data object Loading : RadioState

    data class Data(
        val radios: ImmutableList<RadioItemData>,
        val headerCastMessage: CastStatusText?,
        val currentSelectedRadio: CurrentRadioState?,
    ) : RadioState {
        data class RadioItemData(
            val id: String,
            val name: String,
            val logoUrl: String,
        )

        data class CurrentRadioState(
            val radio: RadioItemData,
            val radioIndex: Int,
            val state: PlaybackState,
        ) {
            enum class PlaybackState {
                Selected,
                Loading,
                Playing,
                Error,
            }
        }
    }
}
