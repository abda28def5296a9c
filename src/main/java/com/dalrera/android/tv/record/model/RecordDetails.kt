/*
 * Carries the full description of one recorded program (text fields, begin and end timestamps,
 * image and casting lists, optional numbers such as rating and episode data) and flattens it into
 * an Android Parcel and back. A Parcel stores values without names, so writeToParcel and the
 * private Parcel constructor must handle the fields in exactly the same order and with the same
 * encoding. The companion CREATOR is what the platform calls to rebuild an instance. Image entries
 * are delegated to RecordImage's own writer and creator, and casting entries to RecordCasting's.
 */
package com.dalrera.android.tv.record.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class RecordDetails(val title: String,
                         val subtitle: String?,
                         val epgId: String,
                         val diffusionId: String?,
                         val plurimediaId: String?,
                         val beginTimestamp: Long,
                         val endTimestamp: Long,
                         val images: List<RecordImage>,
                         val synopsis: String,
                         val moralityLevel: Int?,
                         val year: Int?,
                         val category: String?,
                         val subCategory: String?,
                         val eventName: String?,
                         val eventPlace: String?,
                         val eventDate: String?,
                         val casting: List<RecordCasting>,
                         val customerRating: Int?,
                         val seasonNumber: Int?,
                         val episodeNumber: Int?,
                         val countries: List<String>) : Parcelable {

    /**
     * Writes fields in declaration order. Any change here needs the matching change in the private
     * constructor, or every later field is read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeString(epgId)
        dest.writeString(diffusionId)
        dest.writeString(plurimediaId)
        dest.writeLong(beginTimestamp)
        dest.writeLong(endTimestamp)
        // Lists are count-prefixed: the size goes first, then each element is written inline with
        // no per-element null marker, so two images produce 2 followed by the fields of both
        // images.
        dest.writeInt(images.size)
        images.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeString(synopsis)

        // Nullable Ints use a presence flag: null writes only 0, while a level of 12 writes 1 then
        // 12. A bare value could not tell null apart from a real 0.
        if (moralityLevel == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(moralityLevel)
        }

        if (year == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(year)
        }

        dest.writeString(category)
        dest.writeString(subCategory)
        dest.writeString(eventName)
        dest.writeString(eventPlace)
        dest.writeString(eventDate)
        dest.writeInt(casting.size)
        casting.forEach {
            it.writeToParcel(dest, flags)
        }

        if (customerRating == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(customerRating)
        }

        if (seasonNumber == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(seasonNumber)
        }

        if (episodeNumber == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(episodeNumber)
        }

        dest.writeStringList(countries)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads values back in the order writeToParcel wrote them. Title, epgId and synopsis were
     * written as non-null, so a null read there throws NullPointerException through !!.
     */
    private constructor(parcel: Parcel) : this(
            title = parcel.readString()!!,
            subtitle = parcel.readString(),
            epgId = parcel.readString()!!,
            diffusionId = parcel.readString(),
            plurimediaId = parcel.readString(),
            beginTimestamp = parcel.readLong(),
            endTimestamp = parcel.readLong(),
            images = parcel.readInt().let { count ->
                ArrayList<RecordImage>(count).apply {
                    // Reads exactly count images. This relies on each RecordImage consuming only
                    // its own values from the shared Parcel.
                    for (i in 0 until count) {
                        add(RecordImage.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            synopsis = parcel.readString()!!,
            moralityLevel = if (parcel.readInt() == 0) {
                // Flag 0 means the value was null and no Int follows; any other flag means the
                // next Int is the value.
                null
            } else {
                parcel.readInt()
            },
            year = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            },
            category = parcel.readString(),
            subCategory = parcel.readString(),
            eventName = parcel.readString(),
            eventPlace = parcel.readString(),
            eventDate = parcel.readString(),
            casting = parcel.readInt().let { count ->
                ArrayList<RecordCasting>(count).apply {
                    for (i in 0 until count) {
                        // parcelableCreator looks up RecordCasting's Parcelable.Creator, which
                        // must read the same layout that RecordCasting.writeToParcel produced.
                        add(parcelableCreator<RecordCasting>().createFromParcel(parcel))
                    }
                }
            },
            customerRating = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            },
            seasonNumber = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            },
            episodeNumber = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            },
            countries = parcel.createStringArrayList()!!
    )

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecordDetails> {
            // Expects a Parcel positioned at the start of data written by writeToParcel.
            override fun createFromParcel(parcel: Parcel) = RecordDetails(parcel)
            override fun newArray(size: Int): Array<RecordDetails?> = arrayOfNulls(size)
        }
    }

}
