/*
 * Describes a playable stream (url, drm and format strings plus broadcast and stream begin and end
 * timestamps) and copies it through an Android Parcel field by field.
 */
package com.dalrera.android.tv.record.model

import android.os.Parcel
import android.os.Parcelable

data class RecordStream(val url: String,
                        val drm: String,
                        val format: String,
                        val broadcastBeginTimestamp: Long,
                        val broadcastEndTimestamp: Long,
                        val streamBeginTimestamp: Long,
                        val streamEndTimestamp: Long) : Parcelable {

    /**
     * All seven fields are non-null, so no presence flags are needed: three strings, then four
     * longs, in declaration order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(drm)
        dest.writeString(format)
        dest.writeLong(broadcastBeginTimestamp)
        dest.writeLong(broadcastEndTimestamp)
        dest.writeLong(streamBeginTimestamp)
        dest.writeLong(streamEndTimestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must read in exactly the order writeToParcel wrote. The !! on the three strings throws
     * NullPointerException if the Parcel holds null there.
     */
    private constructor(parcel: Parcel) : this(
            url = parcel.readString()!!,
            drm = parcel.readString()!!,
            format = parcel.readString()!!,
            broadcastBeginTimestamp = parcel.readLong(),
            broadcastEndTimestamp = parcel.readLong(),
            streamBeginTimestamp = parcel.readLong(),
            streamEndTimestamp = parcel.readLong()
    )

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecordStream> {
            // Called by the platform to rebuild a RecordStream; newArray only allocates an array
            // of nulls of the requested size.
            override fun createFromParcel(parcel: Parcel) = RecordStream(parcel)
            override fun newArray(size: Int): Array<RecordStream?> = arrayOfNulls(size)
        }
    }

}
