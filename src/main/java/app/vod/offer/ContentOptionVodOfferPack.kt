/*
 * Holds one pack offer and derives whether it can be bought from its renting type, its buyable
 * flag and its inRent flag.
 */
package app.vod.offer

import com.dalrera.android.tv.gen8.model.content.option.vod.ContentOptionVodPromotion

data class ContentOptionVodOfferPack(
        val offerId: String,
        val catalogPrice: Double,
        val currentPrice: Double,
        val promotion: ContentOptionVodPromotion?,
        val rentalDuration: Long,
        private val startDate: Long,
        val endDate: Long,
        private val rentingType: String,
        val definition: String,
        private val buyable: Boolean,
        val inPackRented: Boolean,
        val inRent: Boolean,
        private val subscribed: Boolean,
        val rentingEndDate: Long?
) {
    /**
     * The comparison lowercases the type, so "EST" also counts. Any type other than est or simple
     * makes both flags false.
     */
    private val isEst
        get() = rentingType.lowercase() == "est"
    private val isSimple
        get() = rentingType.lowercase() == "simple"

    /**
     * For example, "SIMPLE" with buyable true and inRent false gives true, while the same offer
     * with inRent true gives false.
     */
    val isSimpleBuyable: Boolean
        get() = isSimple && buyable && !inRent

    val isEstBuyable: Boolean
        get() = isEst && buyable && !inRent
}
