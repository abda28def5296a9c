/*
 * Pairs an epgId and a serviceId with an integer score and carries them through Parcel as two
 * strings followed by an int. Equality and hashing cover all three fields.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

class TvChannelsConfig(
    val epgId: String,
    val serviceId: String,
    val score: Int
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TvChannelsConfig) return false

        if (epgId != other.epgId) return false
        if (serviceId != other.serviceId) return false
        // Score counts toward equality, so two entries with the same ids but different scores are
        // unequal.
        if (score != other.score) return false

        return true
    }

    override fun hashCode(): Int {
        var result = epgId.hashCode()
        result = 31 * result + serviceId.hashCode()
        result = 31 * result + score.hashCode()
        return result
    }

    override fun toString(): String {
        return "TvChannelsConfig(epgId=$epgId, serviceId=$serviceId, score=$score)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.epgId)
        dest.writeString(this.serviceId)
        dest.writeInt(this.score)
    }

    class TvChannelsConfigCreator : Parcelable.Creator<TvChannelsConfig> {
        /**
         * Reads follow the write order. The !! throws NullPointerException when either string
         * reads back null. TvConfig calls this creator to read each nested entry from the middle
         * of its own Parcel data.
         */
        override fun createFromParcel(source: Parcel): TvChannelsConfig {
            return TvChannelsConfig(
                source.readString()!!,
                source.readString()!!,
                source.readInt()
            )
        }

        override fun newArray(size: Int): Array<TvChannelsConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TvChannelsConfig> = TvChannelsConfigCreator()
    }
}
