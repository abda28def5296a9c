/*
 * Holds the radio view model's state and converts it into the screen's RadioState.
 */
package app.radio.state

import app.core.text.CastStatusText
import com.dalrera.android.tv.radio.model.Radio
import kotlinx.collections.immutable.toImmutableList

internal data class RadioViewModelState(
    val isLoading: Boolean = false,
    val radios: List<Radio>? = null,
    val headerCastMessage: CastStatusText? = null,
    val currentSelectedRadio: RadioState.Data.CurrentRadioState? = null,
) {
    /**
     * A null list counts as loading even when isLoading is false, while an empty list yields Data
     * with no items.
     */
    fun toRadioState(): RadioState = when {
        isLoading || radios == null -> RadioState.Loading
        else -> RadioState.Data(radios.map(RadioItemMapper::toItemData).toImmutableList(), headerCastMessage, currentSelectedRadio)
    }
}
