/*
 * Holds one offer's identifiers, type, renting kind, downloadable flag and streams, and
 * round-trips them through a Parcel. The five strings may be null and are written directly.
 * downloadable is written as an int, and streams as a count followed by each stream's own parcel
 * form.
 */
package com.dalrera.android.tv.gen8.model.content.option

import android.os.Parcel
import android.os.Parcelable

import com.dalrera.android.tv.gen8.model.Gen8Stream

data class PlayableItemOptionOffer(
    val packId: String?,
    val svodId: String?,
    val offerId: String?,
    val offerType: String?,
    val rentingType: String?,
    val downloadable: Boolean,
    val streams: List<Gen8Stream>
) : Parcelable {

    /**
     * True when the stream list has at least one element. This is one of the two match tests in
     * findPlayableOffer.
     */
    fun hasStreams(): Boolean {
        return !streams.isNullOrEmpty()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Unlike the other readers in this package, createFromParcel reads these strings without
        // !!, so a null written here comes back as null.
        parcel.writeString(packId)
        parcel.writeString(svodId)
        parcel.writeString(offerId)
        parcel.writeString(offerType)
        parcel.writeString(rentingType)
        parcel.writeInt(if (downloadable) 1 else 0)
        // The count comes before the items so createFromParcel knows how many streams to rebuild.
        // An empty list writes only the count, 0.
        parcel.writeInt(streams.size)
        streams.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<PlayableItemOptionOffer> {
        override fun createFromParcel(parcel: Parcel): PlayableItemOptionOffer {
            val packId = parcel.readString()
            val svodId = parcel.readString()
            val offerId = parcel.readString()
            val offerType = parcel.readString()
            val rentingType = parcel.readString()
            val downloadable = parcel.readInt() != 0
            val streamsCount = parcel.readInt()
            // Streams are rebuilt one by one in written order, each through Gen8Stream.CREATOR.
            val streams = ArrayList<Gen8Stream>(streamsCount)
            (0 until streamsCount).forEach { _ ->
                streams.add(Gen8Stream.CREATOR.createFromParcel(parcel))
            }
            return PlayableItemOptionOffer(
                packId,
                svodId,
                offerId,
                offerType,
                rentingType,
                downloadable,
                streams
            )
        }

        override fun newArray(size: Int): Array<PlayableItemOptionOffer?> {
            return arrayOfNulls(size)
        }
    }
}
