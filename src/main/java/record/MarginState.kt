package record

import app.playback.state.MarginSteps
import app.playback.state.RecordMargins

/**
 * The state of the recording margins display.
 */
sealed class MarginState {
    /**
     * Loading the state.
     */
    data object Loading : MarginState()

    /**
     * [recordDefaultMargins] represents the record default margins.
     * [recordMarginSteps] represents the steps available to choose from.
     */
    data class Margins(
        val recordDefaultMargins: RecordMargins,
        val recordMarginSteps: MarginSteps
    ) : MarginState()
}
