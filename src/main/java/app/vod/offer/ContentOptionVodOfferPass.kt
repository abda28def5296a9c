/*
 * Holds one subscription pass offer; outside code sees only its siCodes and whether it is buyable
 * and not yet subscribed.
 */
package app.vod.offer

data class ContentOptionVodOfferPass(
    private val offerId: String,
    private val catalogPrice: Double,
    private val currentPrice: Double,
    private val startDate: Long,
    private val endDate: Long,
    private val buyable: Boolean,
    private val subscribed: Boolean,
    val siCodes: List<String>
) {
    val isBuyableNotSubscribed: Boolean
        get() = buyable && !subscribed
}
