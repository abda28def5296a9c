/*
 * Copies a Radio model's id, name and logo URL into the screen's item data, field for field.
 */
package app.radio.state

import com.dalrera.android.tv.radio.model.Radio

internal object RadioItemMapper {
    fun toItemData(radio: Radio): RadioState.Data.RadioItemData {
        return RadioState.Data.RadioItemData(
            id = radio.id,
            name = radio.name,
            logoUrl = radio.logoUrl,
        )
    }
}
