/*
 * Holds the choices made so far in the VOD offer-selection flow and works out the next step from
 * which of them are still null. The route for that step is built from these values. saveToBundle
 * and fromBundle move the values through a Bundle using the NavArgument keys, and they store the
 * offer type as its enum ordinal.
 */
package app.navigation

import android.os.Bundle
import app.navigation.NavArgument.EpisodeNumber
import app.navigation.NavArgument.GroupId
import app.navigation.NavArgument.MainTitle
import app.navigation.NavArgument.OfferType
import app.navigation.NavArgument.ProviderId
import app.navigation.NavArgument.SeasonNumber
import app.offer.quality.PurchaseMode
import app.offers.model.ContentTitleData

data class SelectOfferVODNavArgs(
    val groupId: String?,
    val offerType: PurchaseMode?,
    val providerId: String?,
    val contentTitle: ContentTitleData?,
) {
    // First step whose argument has not been chosen yet.
    private val currentStep: SelectOfferVodDestination
        get() = when {
            // The checks run in order, so with groupId set and offerType null the result is
            // SELECT_OFFERS_TYPE even if providerId is already set.
            groupId == null -> SelectOfferVodDestination.SELECT_CONTENT
            offerType == null -> SelectOfferVodDestination.SELECT_OFFERS_TYPE
            providerId == null -> SelectOfferVodDestination.SELECT_PROVIDER
            else -> SelectOfferVodDestination.RECAP
        }

    val route: String
        get() = currentStep.buildRoute(this)

    fun saveToBundle(bundle: Bundle) {
        offerType?.let { OfferType.writeToBundle(bundle, it.ordinal) }
        groupId?.let { GroupId.writeToBundle(bundle, it) }
        providerId?.let { ProviderId.writeToBundle(bundle, it) }
        contentTitle?.let {
            MainTitle.writeToBundle(bundle, it.mainTitle)
            SeasonNumber.writeToBundle(bundle, it.seasonNumber)
            EpisodeNumber.writeToBundle(bundle, it.episodeNumber)
        }
    }

    companion object {
        fun fromBundle(bundle: Bundle?): SelectOfferVODNavArgs {
            return SelectOfferVODNavArgs(
                groupId = bundle?.getString(GroupId.name),
                offerType = (bundle?.let { OfferType.readFromBundle(it) } as Int?)
                    ?.takeIf { it in PurchaseMode.entries.indices }
                    ?.let { PurchaseMode.entries[it] },
                providerId = bundle?.getString(ProviderId.name),
                contentTitle = ContentTitleData(
                    mainTitle = bundle?.getString(MainTitle.name),
                    seasonNumber = bundle?.let { SeasonNumber.readFromBundle(it) } as Int?,
                    episodeNumber = bundle?.let { EpisodeNumber.readFromBundle(it) } as Int?,
                ),
            )
        }
    }
}
