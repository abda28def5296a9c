/*
 * Acts as the collector for the privacy view model's event flow, passing each emitted event to a
 * dispatch over its two event kinds.
 */
package app.privacy3

import kotlinx.coroutines.flow.FlowCollector

internal class ActionCollector(
    flowListener: PrivacyFlowListener?
) : FlowCollector<PrivacyViewModel2.PrivacyEvent> {

    override suspend fun emit(value: PrivacyViewModel2.PrivacyEvent) {
        // Runs once per emitted value and suspends the collecting coroutine until handling ends.
        this.handleAction(value)
    }

    // Both event kinds are currently ignored.
    private suspend fun handleAction(event: PrivacyViewModel2.PrivacyEvent) {
        when (event) {
            is PrivacyViewModel2.PrivacyEvent.PrivacyCompletedEvent -> Unit
            is PrivacyViewModel2.PrivacyEvent.OnPrivacyResponseReceivedEvent -> Unit
        }
    }
}
