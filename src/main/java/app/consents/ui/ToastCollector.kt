/*
 * Collects UI events from a flow and maps each one to a side effect: it shows a toast, calls the
 * finish callback, or does nothing when a response is received.
 */
package app.consents.ui

import android.content.Context
import android.widget.Toast
import app.privacy3.PrivacyFlowListener
import kotlinx.coroutines.flow.FlowCollector

class ToastCollector(
    privacyFlowListener: PrivacyFlowListener?,
    private val context: Context,
    private val onFinish: () -> Unit,
    private val viewModel: PrivacyViewModel
) : FlowCollector<PrivacyViewModel.UiEvent> {

    override suspend fun emit(value: PrivacyViewModel.UiEvent) {
        when (value) {
            is PrivacyViewModel.UiEvent.OnPrivacyResponseReceived -> {
                // nothing to do for this event
            }
            is PrivacyViewModel.UiEvent.ShowToastEvent -> {
                // The text is resolved with the collector's context, and the event supplies the
                // toast duration.
                Toast.makeText(context, value.text.asString(context), value.duration).show()
            }
            is PrivacyViewModel.UiEvent.OnFinishEvent -> {
                onFinish.invoke()
            }
        }
    }

}
