/*
 * Routes rent or purchase outcome events collected from the view model flow to callbacks. Failures
 * call onFailure, and successes pass the event's offer id to onSucceed.
 */
package app.offer

import kotlinx.coroutines.flow.FlowCollector

private class RentPurchaseEventCollector(
    private val onFailure: () -> Unit,
    private val onSucceed: (String) -> Unit,
) : FlowCollector<OfferViewModel.Event> {
    override suspend fun emit(value: OfferViewModel.Event) {
        when (value) {
            is OfferViewModel.Event.RentPurchaseFailure -> {
                onFailure.invoke()
            }

            is OfferViewModel.Event.RentPurchaseSucceed -> {
                onSucceed.invoke(value.offerId)
            }
        }
    }
}
