/*
 * Rent and purchase prices, each defaulting to Price.EmptyPrice.
 */
package offerdetails

import app.offers.ui.Price

data class SelectOffersTypeScreenData(
    val rentPriceViewData: Price = Price.EmptyPrice,
    val purchasePriceViewData: Price = Price.EmptyPrice
)
