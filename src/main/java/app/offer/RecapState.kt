/*
 * A recap state is either Initialisation or a Recap carrying the offer's provider, version and
 * subtitle details, optional promo, price and available qualities, with offerIsInConfirmation
 * defaulting to false.
 */
package app.offer

import app.offer.quality.VideoQuality
import app.offers.ui.Price
import app.offers.ui.ProviderViewData
import app.ui.common.PromoDetailsViewData

sealed interface RecapState {
    data class Recap(
        val offerId: String,
        val provider: ProviderViewData,
        val versionDetails: VersionDetailsViewData,
        val subtitles: SubtitlesViewData,
        val promoDetails: PromoDetailsViewData?,
        val price: Price,
        val availableVersions: List<VideoQuality>,
        val offerIsInConfirmation: Boolean = false,
    ) : RecapState

    data object Initialisation : RecapState
}
