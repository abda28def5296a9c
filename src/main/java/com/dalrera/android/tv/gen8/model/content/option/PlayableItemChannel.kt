/*
 * Holds a channel's EPG id, title, logo URL and cast flag, and copies them to and from a Parcel in
 * that fixed order.
 */
package com.dalrera.android.tv.gen8.model.content.option

import android.os.Parcel
import android.os.Parcelable

data class PlayableItemChannel(
    val channelEpgId: String,
    val title: String,
    val logoUrl: String,
    val canCast: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channelEpgId)
        parcel.writeString(title)
        parcel.writeString(logoUrl)
        // The Boolean is written as an int, and the reader treats any non-zero value as true.
        parcel.writeInt(if (canCast) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PlayableItemChannel> {
        /**
         * Each string is read with !!, so a null where a string is expected throws.
         */
        override fun createFromParcel(parcel: Parcel): PlayableItemChannel {
            return PlayableItemChannel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PlayableItemChannel?> {
            return arrayOfNulls(size)
        }
    }
}
