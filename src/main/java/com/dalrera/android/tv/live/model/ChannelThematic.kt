/*
 * Carries a thematic's id and name and lets it be passed between Android components in a Parcel.
 * writeToParcel and CREATOR must keep the same field order, id then name, or the two values would
 * be read back swapped.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Channel Thematic Information
 */
data class ChannelThematic(
    /**
     * Channel Thematic identifier
     */
    val id: String,
    /**
     * Channel Thematic name
     */
    val name: String
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChannelThematic) return false

        if (id != other.id) return false
        if (name != other.name) return false

        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(id)
        writeString(name)
        Unit
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChannelThematic> {
            override fun createFromParcel(parcel: Parcel): ChannelThematic = parcel.run {
                ChannelThematic(
                    readString()!!,
                    readString()!!
                )
            }

            override fun newArray(size: Int): Array<ChannelThematic?> = arrayOfNulls(size)
        }
    }
}
