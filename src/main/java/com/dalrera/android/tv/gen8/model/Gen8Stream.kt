/*
 * Gen8Stream holds one playable stream's DRM, format and URL and parcels them as three strings in
 * that order, which createFromParcel reads back in the same order. All three are non-null, so the
 * !! reads expect strings that are never null.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Gen8 stream description: DRM, format and URL.
 */
data class Gen8Stream(
        val drm: String,
        val format: String,
        val url: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(drm)
        dest.writeString(format)
        dest.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Gen8Stream> {
        override fun createFromParcel(parcel: Parcel): Gen8Stream {
            return Gen8Stream(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Gen8Stream?> {
            return arrayOfNulls(size)
        }
    }
}
