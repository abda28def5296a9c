/*
 * Splits a content option's offers by type into VOD offers, pack offers and at most one SVOD pass,
 * then derives the ProductBase flags from those lists. The secondary constructor filters by type
 * first and then maps each offer through ContentOfferMapper, which drops incomplete offers. The
 * lists are fixed at construction, so each flag getter recomputes its value from the same data.
 */
package app.vod.offer

import app.product.ProductBase
import app.vod.offer.ContentOfferMapper.Companion.toVodOffer
import app.vod.offer.ContentOfferMapper.Companion.toVodOfferPack
import app.vod.offer.ContentOfferMapper.Companion.toVodOfferPass
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentOptionOfferWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentOptionWsModel
import java.util.Locale

class ContentOptionGroup internal constructor(
    productId: String,
    val groupId: String?,
    val title: String,
    val store: Store?,
    val vodOffers: List<ContentOptionVodOffer>,
    val packOffers: List<ContentOptionVodOfferPack>,
    val svodOffer: ContentOptionVodOfferPass?
) : ProductBase(productId) {

    override fun toString(): String {
        return "";
    }

    /**
     * All three helpers read the same offers list. A null list gives empty VOD and pack lists and
     * a null SVOD offer.
     */
    internal constructor(
        store: Store?,
        contentOptionWsModel: ContentOptionWsModel
    ) : this(
        productId = contentOptionWsModel.productId,
        groupId = contentOptionWsModel.groupId,
        title = contentOptionWsModel.title,
        store = store,
        vodOffers = contentOptionWsModel.offers.toVodOffers(),
        packOffers = contentOptionWsModel.offers.toPackOffers(),
        svodOffer = contentOptionWsModel.offers.toSvodOffer()
    )

    internal companion object {
        // The type test uppercases the value first, so "vod" and "Vod" both match, and a null
        // offerType never matches. For example, the offers [complete VOD, VOD without
        // currentPrice, PACK] give a one-element list.
        private fun List<ContentOptionOfferWsModel>?.toVodOffers(): List<ContentOptionVodOffer> {
            return this
                ?.filter {
                    it.offerType?.uppercase(Locale.getDefault()) == "VOD"
                }
                ?.mapNotNull {
                    it.toVodOffer()
                } ?: listOf()
        }

        private fun List<ContentOptionOfferWsModel>?.toPackOffers(): List<ContentOptionVodOfferPack> {
            return this
                ?.filter {
                    it.offerType?.uppercase(Locale.getDefault()) == "PACK"
                }
                ?.mapNotNull {
                    it.toVodOfferPack()
                } ?: listOf()
        }

        // Only the first SVOD-typed offer is tried. If it lacks a required field the result is
        // null, even when a later SVOD offer is complete.
        private fun List<ContentOptionOfferWsModel>?.toSvodOffer(): ContentOptionVodOfferPass? {
            return this
                ?.firstOrNull {
                    it.offerType?.uppercase(Locale.getDefault()) == "SVOD"
                }
                ?.toVodOfferPass()
        }
    }

    private fun hasSimplePackOffer(): Boolean {
        return packOffers.any { offer ->
            offer.isSimpleBuyable
        }
    }

    private fun hasEstPackOffer(): Boolean {
        return packOffers.any { offer ->
            offer.isEstBuyable
        }
    }

    private fun hasSimpleVodOffer(): Boolean {
        return vodOffers.any { offer ->
            offer.isInPackRented
        }
    }

    private fun hasEstVodOffer(): Boolean {
        return vodOffers.any { offer ->
            offer.isEstOwned
        }
    }

    /**
     * True when any VOD offer reports isInPackRented or any pack offer is simple-buyable.
     */
    override val isLive: Boolean
        get() {
            return hasSimpleVodOffer() || hasSimplePackOffer()
        }

    /**
     * True when any VOD offer reports isEstOwned or any pack offer is EST-buyable.
     */
    override val isReplay: Boolean
        get() {
            return hasEstVodOffer() || hasEstPackOffer()
        }

    /**
     * False when there is no SVOD offer.
     */
    override val isOnDemand: Boolean
        get() {
            return svodOffer?.isBuyableNotSubscribed ?: false
        }

    /**
     * Returns the first VOD offer with hasPlayableOffer, in the order the web service gave them,
     * or null when there is none.
     */
    fun findVodOffer(): ContentOptionVodOffer? {
        return vodOffers.firstOrNull { offer ->
            offer.hasPlayableOffer
        }
    }
}
