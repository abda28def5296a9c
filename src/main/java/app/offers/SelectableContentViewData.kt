package app.offers

import android.content.Context
import app.offer.quality.PurchaseMode
import app.offers.model.ContentTitleData
import app.offers.ui.Price

/**
 * Class that handle data for a provider offer group.
 *
 * @param groupId [String] group identifier
 * @param title [ContentTitleData] content title description
 * @param providerId [String] provider id
 * @param offerType [PurchaseMode] type of the selection emprise
 * @param getOfferTypeInformation allow to get an emprise text description in virtue of current emprise kind
 * @param priceViewData [Price] price data description
 * @param getImageUrl allow to get the content image url for a given context
 */
data class SelectableContentViewData(
    val groupId: String,
    val title: ContentTitleData?,
    val offerType: PurchaseMode?,
    val providerId: String?,
    val getOfferTypeInformation: (Context) -> String?,
    val priceViewData: Price,
    val getImageUrl: (Context) -> String?
)
