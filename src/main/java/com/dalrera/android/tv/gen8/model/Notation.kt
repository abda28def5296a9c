/*
 * Notation pairs a Provider source with optional press and spectator ratings and an optional
 * description, and can be passed through a Parcel. It does not override equals or hashCode, so two
 * Notations compare by identity. Each nullable rating is prefixed by a presence int so that null
 * survives the round trip.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable
import app.content.Provider

class Notation constructor(
        val source: Provider,
        val pressRating: Float?,
        val spectatorRating: Float?,
        val description: String?
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Notation> = NotationCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source.name)
        // Writes 0 for a null rating, or 1 followed by the float. For example, a null pressRating
        // and a spectatorRating of 3.5 write 0, 1, 3.5.
        pressRating?.let {
            dest.writeInt(1)
            dest.writeFloat(it)
        } ?: dest.writeInt(0)
        spectatorRating?.let {
            dest.writeInt(1)
            dest.writeFloat(it)
        } ?: dest.writeInt(0)
        dest.writeString(description)
    }

    class NotationCreator : Parcelable.Creator<Notation> {
        /**
         * The source name must match a Provider constant for valueOf to work. description may come
         * back as null.
         */
        override fun createFromParcel(parcel: Parcel): Notation =
                Notation(

                        source = Provider.valueOf(parcel.readString()!!),

                        pressRating = (parcel.readInt()).let { flag -> if (flag == 0) null else parcel.readFloat() },

                        spectatorRating = (parcel.readInt()).let { flag -> if (flag == 0) null else parcel.readFloat() },

                        description = parcel.readString()
                )

        override fun newArray(size: Int): Array<Notation?> =
                arrayOfNulls(size)
    }
}
