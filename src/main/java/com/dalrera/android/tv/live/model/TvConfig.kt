/*
 * Describes a configuration with an id, department code, department name and zip code, plus a list
 * of TvChannelsConfig entries, and carries it through Parcel. The channel entries are flattened
 * into the same Parcel stream after a count, so TvConfig's writer and reader depend on
 * TvChannelsConfig's writer and creator agreeing on its three fields. Equality and hashing cover
 * every field, including the list in order.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

class TvConfig(
    val id: String,
    val departmentCode: String,
    val departmentName: String,
    val zipCode: String,
    val tvChannels: List<TvChannelsConfig>
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TvConfig) return false

        if (id != other.id) return false
        if (departmentCode != other.departmentCode) return false
        if (departmentName != other.departmentName) return false
        if (zipCode != other.zipCode) return false
        if (tvChannels != other.tvChannels) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + departmentCode.hashCode()
        result = 31 * result + departmentName.hashCode()
        result = 31 * result + zipCode.hashCode()
        result = 31 * result + tvChannels.hashCode()
        return result
    }

    override fun toString(): String {
        return "TvConfig(id=$id, departmentCode=$departmentCode, departmentName=$departmentName, zipCode=$zipCode, tvChannels=$tvChannels)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.departmentCode)
        dest.writeString(this.departmentName)
        dest.writeString(this.zipCode)
        // Example: two channels write the int 2, then epgId, serviceId and score for the first
        // entry, then the same three for the second.
        dest.writeInt(this.tvChannels.size)
        for (i in 0 until this.tvChannels.size) {
            val t = this.tvChannels[i]
            t.writeToParcel(dest, flags)
        }
    }

    class TvConfigCreator : Parcelable.Creator<TvConfig> {
        override fun createFromParcel(source: Parcel): TvConfig {
            // The strings are read into locals in write order and checked with !! only when the
            // object is built. A null among them therefore throws NullPointerException only after
            // the channel list has been read.
            val id = source.readString()
            val departmentCode = source.readString()
            val departmentName = source.readString()
            val zipCode = source.readString()
            val tvChannelsSize = source.readInt()
            // The count sizes the ArrayList up front. A count of 0 skips the loop and yields an
            // empty list.
            val tvChannels = ArrayList<TvChannelsConfig>(tvChannelsSize)
            for (i in 0 until tvChannelsSize) {
                tvChannels.add(TvChannelsConfig.CREATOR.createFromParcel(source))
            }
            return TvConfig(
                id!!,
                departmentCode!!,
                departmentName!!,
                zipCode!!,
                tvChannels
            )
        }

        override fun newArray(size: Int): Array<TvConfig?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TvConfig> = TvConfigCreator()
    }
}
