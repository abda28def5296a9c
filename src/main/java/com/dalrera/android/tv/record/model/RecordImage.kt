/*
 * Holds one image reference (url, format and an optional withTitle flag) and copies it to and from
 * an Android Parcel, with writing and reading kept in the same field order.
 */
package com.dalrera.android.tv.record.model

import android.os.Parcel
import android.os.Parcelable

data class RecordImage(val url: String, val format: String, val withTitle: Boolean?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(format)

        // The tri-state Boolean takes up to two Ints: null writes 0; true writes 1 then 1; false
        // writes 1 then 0.
        if (withTitle == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (withTitle) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    private constructor(parcel: Parcel) : this(
            url = parcel.readString()!!,
            format = parcel.readString()!!,
            withTitle = if (parcel.readInt() == 0) {
                null
            } else {
                // Any non-zero second Int reads back as true.
                parcel.readInt() != 0
            }
    )

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecordImage> {
            override fun createFromParcel(parcel: Parcel) = RecordImage(parcel)
            override fun newArray(size: Int): Array<RecordImage?> = arrayOfNulls(size)
        }
    }
}
