package app.ui.common

import com.dalrera.android.tv.gen8.model.content.option.vod.ContentOptionVodPromotion

/**
 * Turns an offer's promotion into what the promotion block shows: its title, description, end date
 * and, when the promotion is limited, how many uses it allows. A per-customer limit is the one that
 * concerns the viewer, so it is shown before a limit on the whole promotion.
 */
fun toPromoDetailsViewData(promotion: ContentOptionVodPromotion): PromoDetailsViewData {
    val availability = when {
        promotion.maxAllowedPerCustomer != null -> PromoDetailsViewData.AvailabilityData.PerClient(
            max = promotion.maxAllowedPerCustomer,
            remaining = promotion.availabilityPerCustomer,
        )
        promotion.maxAllowedPerPromotion != null -> PromoDetailsViewData.AvailabilityData.Global(
            max = promotion.maxAllowedPerPromotion,
            remaining = promotion.availabilityPerPromotion,
        )
        else -> null
    }
    return PromoDetailsViewData(
        title = promotion.title,
        description = promotion.description,
        untilDate = promotion.endDate,
        availability = availability,
    )
}
