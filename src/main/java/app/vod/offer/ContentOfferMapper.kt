/*
 * Converts one web-service offer model into a VOD offer, a pack offer or a subscription pass,
 * whichever the caller asks for. Each conversion returns null as soon as a field it needs is
 * missing, and callers such as ContentOptionGroup drop those nulls with mapNotNull. The
 * Gen8Converters helpers convert promotions, streams and media info.
 */
package app.vod.offer

import app.gen8.convert.Gen8Converters.toMediaInfo
import app.gen8.convert.Gen8Converters.toStream
import app.gen8.convert.Gen8Converters.toVodPromotion
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentOptionOfferWsModel

/**
 * The class holds nothing but its companion, so callers reach these functions by importing the
 * companion members, as ContentOptionGroup does.
 */
internal abstract class ContentOfferMapper {
    companion object {
        @JvmStatic
        fun ContentOptionOfferWsModel.toVodOfferPack(): ContentOptionVodOfferPack? {
            // Each elvis returns null from the whole function, so one missing field discards the
            // offer. For example, an offer with every field set except rentalDuration maps to
            // null.
            val offerId = offerId ?: return null
            val catalogPrice = catalogPrice ?: return null
            val currentPrice = currentPrice ?: return null
            val rentalDuration = rentalDuration ?: return null
            val startDate = startDate ?: return null
            val endDate = endDate ?: return null
            val rentingType = rentingType ?: return null
            val definition = definition ?: return null
            // The optional values (buyable, inPackRented, inRent, subscribed and rentingEndDate)
            // pass through unchanged, and a promotion is converted only when promotionInfos is
            // present.
            return ContentOptionVodOfferPack(
                offerId = offerId,
                catalogPrice = catalogPrice,
                currentPrice = currentPrice,
                promotion = promotionInfos?.let(::toVodPromotion),
                rentalDuration = rentalDuration,
                startDate = startDate,
                endDate = endDate,
                rentingType = rentingType,
                definition = definition,
                buyable = buyable,
                inPackRented = inPackRented,
                inRent = inRent,
                subscribed = subscribed,
                rentingEndDate = rentingEndDate,
            )
        }

        /**
         * A pass needs only five fields, and it is not dropped when tviSvodIds is missing: that
         * case gives an empty siCodes list.
         */
        @JvmStatic
        fun ContentOptionOfferWsModel.toVodOfferPass(): ContentOptionVodOfferPass? {
            val offerId = offerId ?: return null
            val catalogPrice = catalogPrice ?: return null
            val currentPrice = currentPrice ?: return null
            val startDate = startDate ?: return null
            val endDate = endDate ?: return null
            return ContentOptionVodOfferPass(
                offerId = offerId,
                catalogPrice = catalogPrice,
                currentPrice = currentPrice,
                startDate = startDate,
                endDate = endDate,
                buyable = buyable,
                subscribed = subscribed,
                siCodes = tviSvodIds ?: listOf()
            )
        }

        /**
         * This is the strictest of the three conversions, because offerType is also required,
         * which makes nine required fields in all.
         */
        @JvmStatic
        fun ContentOptionOfferWsModel.toVodOffer(): ContentOptionVodOffer? {
            val offerId = offerId ?: return null
            val type = offerType ?: return null
            val catalogPrice = catalogPrice ?: return null
            val currentPrice = currentPrice ?: return null
            val rentalDuration = rentalDuration ?: return null
            val startDate = startDate ?: return null
            val endDate = endDate ?: return null
            val rentingType = rentingType ?: return null
            val definition = definition ?: return null
            // Missing audio strings default to empty and missing SVOD flags default to false.
            // Streams for which toStream returns null are removed, and a missing streams list
            // gives an empty list.
            return ContentOptionVodOffer(
                offerId = offerId,
                offerType = type,
                catalogPrice = catalogPrice,
                currentPrice = currentPrice,
                promotion = promotionInfos?.let(::toVodPromotion),
                rentalDuration = rentalDuration,
                rentingType = rentingType,
                startDate = startDate,
                endDate = endDate,
                definition = definition,
                audioVersion = audioVersion ?: "",
                audioFormat = audioFormat ?: "",
                inRent = inRent,
                downloadable = downloadable,
                buyable = buyable,
                inPack = inPack,
                inPackRented = inPackRented,
                packId = packId,
                inSVod = inSVod ?: false,
                svodId = svodId ,
                svodName = svodName,
                rentingEndDate = rentingEndDate,
                inSVodSubscribed = inSVodSubscribed ?: false,
                subscribed = subscribed,
                streams = streams?.mapNotNull { stream -> toStream(stream) } ?: listOf<Any>(),
                mediaInfo = mediaInfo?.let(::toMediaInfo),
            )
        }
    }
}
