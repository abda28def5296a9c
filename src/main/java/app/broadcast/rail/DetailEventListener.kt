package app.broadcast.rail

/**
 * Taps on the offer rows (ProviderViewHolder, PurchaseViewHolder): rent or buy, subscribe to an offer,
 * watch on (subscribe to) channels, and the "already subscribed" link.
 */
interface DetailEventListener {
    fun onPurchase(options: List<*>, hasRentable: Boolean, hasBuyable: Boolean)
    fun onSubscribe(siCode: String, imageUrl: String?)
    fun onWatch(productIds: List<*>, imageUrl: String?)
    fun onAlreadySubscribe()
}
