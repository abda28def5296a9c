/*
 * Maps an offer's definition string to a video quality by exact, case-sensitive match on each
 * entry's value, falling back to NOT_SUPPORTED.
 */
package app.offer.quality

import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel

enum class VideoQuality(val value: String) {
    HD("HD"),
    SD("SD"),
    VERSION_4K("4K"),
    NOT_SUPPORTED("");

    companion object {
        fun fromOffer(offer: OfferItemModel) =
            entries.firstOrNull { it.value == offer.definition } ?: NOT_SUPPORTED
    }
}
