/*
 * Maps each device DataResult emitted by a flow to a DevicesUiState and pushes it into the owning
 * DevicesViewModel through updateState.
 */
package app.devices2

import app.device2.Device2
import com.dalrera.android.services.common.api.data.DataResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Designed to collect to bridge the flow to the underlying composables.
 */
internal class DevicesFlowCollector(
    private val viewModel: DevicesViewModel,
) : FlowCollector<DataResult<List<Device2>>> {

    //<editor-fold desc="FlowCollector Functions">
    override suspend fun emit(value: DataResult<List<Device2>>) {
        // Every emission replaces the whole state with loading turned off. A failure sets inError
        // and leaves the device list empty, while a success clears inError and carries the result
        // list.
        handleResult(value)
    }
    //</editor-fold>

    private fun handleResult(result: DataResult<List<Device2>>) =
        viewModel.updateState(
            when (result) {
                is DataResult.Failure<List<Device2>> -> DevicesUiState(isLoading = false,
                    inError = true)
                is DataResult.Success<List<Device2>> -> DevicesUiState(isLoading = false,
                    inError = false,
                    devices = result.result)
            },
        )

}
