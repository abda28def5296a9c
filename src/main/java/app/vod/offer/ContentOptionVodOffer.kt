/*
 * Models one VOD offer for a content item: its prices, rental window, audio and stream data, and a
 * set of raw status flags. The flags stay private and are combined with the renting type ("est" or
 * "simple", matched case-insensitively) into public predicates that tell how the offer is held or
 * can be obtained. hasPlayableOffer ORs several of these predicates and also requires a non-empty
 * stream list. Equality and hashing cover every constructor value, so two offers match only when
 * all their fields match.
 */
package app.vod.offer

import com.dalrera.android.tv.gen8.model.MediaInfo
import com.dalrera.android.tv.gen8.model.content.option.vod.ContentOptionVodPromotion
import java.util.Locale

class ContentOptionVodOffer(
        val offerId: String,
        offerType: String,
        val catalogPrice: Double,
        val currentPrice: Double,
        val promotion: ContentOptionVodPromotion?,
        val rentalDuration: Long,
        val audioVersion: String,
        startDate: Long,
        val endDate: Long,
        val definition: String,
        audioFormat: String,
        downloadable: Boolean,
        val rentingType: String,
        inRent: Boolean,
        val rentingEndDate: Long?,
        buyable: Boolean,
        inPack: Boolean,
        inSVod: Boolean,
        inPackRented: Boolean,
        inSVodSubscribed: Boolean,
        subscribed: Boolean,
        val svodId: String?,
        svodName: String?,
        val packId: String?,
        val streams: List<*>,
        mediaInfo: MediaInfo?) {

    /**
     * Constructor values declared without val are kept in these private fields, which equals,
     * hashCode and toString read without exposing them.
     */
    private val offerType = offerType
    private val startDate = startDate
    private val audioFormat = audioFormat
    /**
     * Unlike the other copied flags, this one is public, under the isDownloadable name.
     */
    val isDownloadable = downloadable
    private val inRent = inRent
    private val buyable = buyable
    private val inPack = inPack
    private val inSvod = inSVod
    private val inPackRented = inPackRented
    private val inSvodSubscribed = inSVodSubscribed
    private val subscribed = subscribed
    private val svodName = svodName
    private val mediaInfo = mediaInfo

    /**
     * Lowercasing with Locale.ROOT makes the match case-insensitive and independent of the device
     * locale, so a rentingType of "EST" or "Est" both count.
     */
    private val isEstFormat: Boolean
        get() = rentingType.lowercase(Locale.ROOT) == "est"

    private val isSimpleFormat: Boolean
        get() = rentingType.lowercase(Locale.ROOT) == "simple"

    /**
     * True only for a simple offer that is not rented, is buyable, is covered by an SVOD
     * subscription and is not in a rented pack. For example, simple with inRent=false,
     * buyable=true, inSVodSubscribed=true and inPackRented=false gives true.
     */
    val isInSvod: Boolean
        get() = isSimpleFormat && !inRent && buyable && inSvodSubscribed && !inPackRented

    /**
     * Unlike the neighbouring predicates, this one does not read buyable and needs inPackRented to
     * be true. An est offer with inRent=false, inSVodSubscribed=false and inPackRented=true counts
     * as buyable even when buyable is false.
     */
    val isBuyable: Boolean
        get() = isEstFormat && !inRent && !inSvodSubscribed && inPackRented

    /**
     * This is derived from the flags below, not from the stored inPack value, which only takes
     * part in equality. isInPack and isInPackRented differ solely in inPackRented, so for a
     * simple, unrented, buyable, unsubscribed offer exactly one of them holds.
     */
    val isInPack: Boolean
        get() = isSimpleFormat && !inRent && buyable && !inSvodSubscribed && inPackRented

    val isInPackRented: Boolean
        get() = isSimpleFormat && !inRent && buyable && !inSvodSubscribed && !inPackRented

    /**
     * This uses the same flag pattern as isInPackRented, but for the est renting type.
     */
    val isEstOwned: Boolean
        get() = isEstFormat && !inRent && buyable && !inSvodSubscribed && !inPackRented

    /**
     * With an empty stream list this is false whatever the flags are. isInPackRented and
     * isEstOwned are not among the states it accepts.
     */
    val hasPlayableOffer: Boolean
        get() = hasStreams && (isSimpleRented || isInPack || isEstRented || isBuyable || isInSvod)

    /**
     * isEstRented needs inRent=true while isEstOwned needs inRent=false, so an est offer that is
     * in rent reports rented, not owned.
     */
    val isEstRented: Boolean
        get() = isEstFormat && inRent && !inSvodSubscribed && !inPackRented

    val isSimpleRented: Boolean
        get() = isSimpleFormat && inRent && !inSvodSubscribed && !inPackRented

    /**
     * Only emptiness is checked; the element type of streams is never inspected here.
     */
    val hasStreams: Boolean
        get() = streams.isNotEmpty()

    /**
     * Doubles are compared with compareTo rather than ==, so NaN equals NaN and 0.0 differs from
     * -0.0, which matches the Double.hashCode used in hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentOptionVodOffer) return false

        if (offerId != other.offerId) return false
        if (offerType != other.offerType) return false
        if (catalogPrice.compareTo(other.catalogPrice) != 0) return false
        if (currentPrice.compareTo(other.currentPrice) != 0) return false
        if (promotion != other.promotion) return false
        if (rentalDuration != other.rentalDuration) return false
        if (audioVersion != other.audioVersion) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        if (definition != other.definition) return false
        if (audioFormat != other.audioFormat) return false
        if (isDownloadable != other.isDownloadable) return false
        if (rentingType != other.rentingType) return false
        if (inRent != other.inRent) return false
        if (rentingEndDate != other.rentingEndDate) return false
        if (buyable != other.buyable) return false
        if (inPack != other.inPack) return false
        if (inSvod != other.inSvod) return false
        if (inPackRented != other.inPackRented) return false
        if (inSvodSubscribed != other.inSvodSubscribed) return false
        if (subscribed != other.subscribed) return false
        if (svodId != other.svodId) return false
        if (svodName != other.svodName) return false
        if (packId != other.packId) return false
        if (streams != other.streams) return false
        if (mediaInfo != other.mediaInfo) return false


        return true
    }

    /**
     * Each field is folded in the same order as equals with the usual 31 multiplier, and nullable
     * fields contribute 0 when null, so equal offers always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = offerId.hashCode()
        result = 31 * result + offerType.hashCode()
        result = 31 * result + catalogPrice.hashCode()
        result = 31 * result + currentPrice.hashCode()
        result = 31 * result + (promotion?.hashCode() ?: 0)
        result = 31 * result + rentalDuration.hashCode()
        result = 31 * result + audioVersion.hashCode()
        result = 31 * result + startDate.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + definition.hashCode()
        result = 31 * result + audioFormat.hashCode()
        result = 31 * result + isDownloadable.hashCode()
        result = 31 * result + rentingType.hashCode()
        result = 31 * result + inRent.hashCode()
        result = 31 * result + (rentingEndDate?.hashCode() ?: 0)
        result = 31 * result + buyable.hashCode()
        result = 31 * result + inPack.hashCode()
        result = 31 * result + inSvod.hashCode()
        result = 31 * result + inPackRented.hashCode()
        result = 31 * result + inSvodSubscribed.hashCode()
        result = 31 * result + subscribed.hashCode()
        result = 31 * result + (svodId?.hashCode() ?: 0)
        result = 31 * result + (svodName?.hashCode() ?: 0)
        result = 31 * result + (packId?.hashCode() ?: 0)
        result = 31 * result + streams.hashCode()
        result = 31 * result + (mediaInfo?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every field, including the private flags, under their constructor names.
     */
    override fun toString(): String {
        return "ContentOptionVodOfferVod(offerId=$offerId, offerType=$offerType, catalogPrice=$catalogPrice, currentPrice=$currentPrice, promotion=$promotion, rentalDuration=$rentalDuration, audioVersion=$audioVersion, startDate=$startDate, endDate=$endDate, definition=$definition, audioFormat=$audioFormat, downloadable=$isDownloadable, rentingType=$rentingType, inRent=$inRent, rentingEndDate=$rentingEndDate, buyable=$buyable, inPack=$inPack, inSVod=$inSvod, inPackRented=$inPackRented, inSVodSubscribed=$inSvodSubscribed, subscribed=$subscribed, svodId=$svodId, svodName=$svodName, packId=$packId, streams=$streams, mediaInfo=$mediaInfo)"
    }
}
