/*
 * Turns each OtpEvent from the navigation flow into a callback: Submitted and Completed reach
 * onContinue as ReportListener values, while Failed reaches onError unchanged.
 */
package ui.otp.code

import kotlinx.coroutines.flow.FlowCollector
import otp.OtpEvent

internal class OtpStateCollector(
    private val onContinue: (ReportListener) -> Unit,
    private val onError: (OtpEvent.Failed) -> Unit,
) : FlowCollector<OtpEvent> {
    override suspend fun emit(value: OtpEvent) = handleState(value)

    private fun handleState(state: OtpEvent) = when (state) {
        is OtpEvent.Submitted -> onContinue(ReportListener.Submitted(state.code))
        is OtpEvent.Failed -> onError(state)
        is OtpEvent.Completed -> onContinue(ReportListener.Completed)
    }
}
