/*
 * Forwards each radio list emitted by a flow into the playback service's radios field, replacing
 * the previous list.
 */
package app.radio

import com.dalrera.android.tv.radio.model.Radio
import kotlinx.coroutines.flow.FlowCollector

internal class RadioListCollector(private val service: RadioPlaybackService) : FlowCollector<List<Radio>> {

    override suspend fun emit(value: List<Radio>) {
        storeRadios(value)
    }

    suspend fun storeRadios(value: List<Radio>) {
        service.radios = value
    }
}
