/*
 * Pairs a provider's display data with its selected price.
 */
package provider

import app.offers.ui.Price
import app.offers.ui.ProviderViewData

data class ProviderWithPriceData(
    val providerViewData: ProviderViewData,
    val priceViewData: Price
)
