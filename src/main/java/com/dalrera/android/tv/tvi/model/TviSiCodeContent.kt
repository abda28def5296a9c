/*
 * Holds the title, description, image URLs and activation details tied to an siCode. It writes
 * them into a Parcel in declaration order, with toActivate stored as an int.
 */
package com.dalrera.android.tv.tvi.model

import android.os.Parcel
import android.os.Parcelable

data class TviSiCodeContent(val siCode: String,
                            val title: String,
                            val description: String?,
                            val logoUrl: String?,
                            val image169url: String?,
                            val toActivate: Boolean,
                            val activationUrl: String?,
                            val activationQRCode: String?
) : Parcelable {

    /**
     * writeString accepts null, so the five nullable strings need no presence flag, and readString
     * returns null for them on the way back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(siCode)
            writeString(title)
            writeString(description)
            writeString(logoUrl)
            writeString(image169url)
            writeInt(if (toActivate) 1 else 0)
            writeString(activationUrl)
            writeString(activationQRCode)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TviSiCodeContent> = object : Parcelable.Creator<TviSiCodeContent> {
            // Fields are read in the order they were written. siCode and title are asserted
            // non-null, so a null in either position throws a NullPointerException. toActivate is
            // true for any non-zero int.
            override fun createFromParcel(parcel: Parcel): TviSiCodeContent {
                return TviSiCodeContent(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<TviSiCodeContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
