/*
 * Holds an image's type and URL and makes it Parcelable. Channel writes and reads its images one
 * after another with these methods. The field order, type then url, must match between writing and
 * reading.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

data class LiveImage(
    /**
     * Type of the image
     */
    var type: String,
    /**
     * Url of the image
     */
    var url: String
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveImage) return false

        if (type != other.type) return false
        if (url != other.url) return false

        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(type)
        writeString(url)
        // Makes the run block, and so writeToParcel, yield Unit.
        Unit
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<LiveImage> {
            override fun createFromParcel(parcel: Parcel): LiveImage = parcel.run {
                LiveImage(
                    readString()!!,
                    readString()!!
                )
            }

            override fun newArray(size: Int): Array<LiveImage?> = arrayOfNulls(size)
        }
    }
}
