/*
 * Season holds an id, a title, images and three optional fields: description, sequence and
 * collectionType. It uses value-based equality and can be passed through a Parcel. Images are
 * stored inline: a count, then each Image's own fields, with no class name. They are read back
 * through Image.CREATOR, so Image's parcel layout becomes part of Season's. The creator must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable

class Season constructor(
        val id: String,
        val title: String,
        private val description: String?,
        val images: List<Image>,
        val sequence: Int?,
        private val collectionType: String?
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Season> = SeasonCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Season) return false
        if (id != other.id) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (images != other.images) return false
        if (sequence != other.sequence) return false
        if (collectionType != other.collectionType) return false
        return true
    }

    override fun hashCode(): Int {
        val i = id.hashCode() * 31 + title.hashCode()
        // Folds all six fields in equals order with multiplier 31. A null description, sequence or
        // collectionType adds 0 before the next multiplication.
        return ((((i * 31 + (description?.hashCode() ?: 0)) * 31 + images.hashCode()) * 31 + (sequence?.hashCode() ?: 0)) * 31) + (collectionType?.hashCode() ?: 0)
    }

    override fun toString(): String =
            "Season(id=$id, title=$title, description=$description, images=$images, sequence=$sequence, collectionType=$collectionType)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(description)
        // Two images write 2 and then two Image records in a row. No class name is written, so the
        // reader has to call Image.CREATOR itself.
        dest.writeInt(images.size)
        for (i in images) {
            i.writeToParcel(dest, flags)
        }
        // A null sequence writes 0. Any value writes 1 and then the value. A sequence of 0 is
        // therefore written as 1, 0, which keeps it distinct from null.
        sequence?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        dest.writeString(collectionType)
    }

    class SeasonCreator : Parcelable.Creator<Season> {
        /**
         * id and title use !!, so a null written for either one makes reading throw. description
         * and collectionType may come back as null.
         */
        override fun createFromParcel(parcel: Parcel): Season =
                Season(

                        id = parcel.readString()!!,

                        title = parcel.readString()!!,

                        description = parcel.readString(),

                        images = (Array(parcel.readInt()) { Image.CREATOR.createFromParcel(parcel) }).toList(),

                        sequence = (parcel.readInt()).let { flag -> if (flag == 0) null else parcel.readInt() },

                        collectionType = parcel.readString()
                )

        override fun newArray(size: Int): Array<Season?> =
                arrayOfNulls(size)
    }
}
