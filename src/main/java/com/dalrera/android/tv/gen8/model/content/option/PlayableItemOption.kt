/*
 * Pairs a product id with its list of offers and picks the first usable offer, which
 * PlayableItem.offerId relies on. The list is parcelled as a count followed by each offer.
 */
package com.dalrera.android.tv.gen8.model.content.option

import android.os.Parcel
import android.os.Parcelable

data class PlayableItemOption(
    val productId: String,
    val playableItemOptionOffers: List<PlayableItemOptionOffer>
) : Parcelable {

    /**
     * Scans offers in list order and returns the first one whose offerType is exactly "SVOD" or
     * that has at least one stream, so earlier offers win. Returns null for an empty list or when
     * no offer qualifies.
     */
    fun findPlayableOffer(): PlayableItemOptionOffer? {
        playableItemOptionOffers.forEach { offer ->
            if ((offer.offerType == "SVOD" || offer.hasStreams())) return offer
        }
        return null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        // The size goes first so the reader knows how many offers follow. For two offers the
        // parcel holds productId, 2, offer one, offer two.
        parcel.writeInt(playableItemOptionOffers.size)
        playableItemOptionOffers.forEach {
            it.writeToParcel(parcel, flags)
        }

    }

    companion object CREATOR : Parcelable.Creator<PlayableItemOption> {
        override fun createFromParcel(parcel: Parcel): PlayableItemOption {
            val productId = parcel.readString()!!
            val playableOffersCount = parcel.readInt()
            // The list is presized to the count read back, and offers are appended in the order
            // they were written.
            val playableOffers = ArrayList<PlayableItemOptionOffer>(playableOffersCount)
            (0 until playableOffersCount).forEach { _ ->
                playableOffers.add(PlayableItemOptionOffer.CREATOR.createFromParcel(parcel))
            }
            return PlayableItemOption(productId, playableOffers)
        }

        override fun newArray(size: Int): Array<PlayableItemOption?> {
            return arrayOfNulls(size)
        }
    }
}
