/*
 * Holds one VOD promotion (id, texts, current price, begin and end timestamps, and four optional
 * limit counts) and lets it travel through an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle fields in the same order, because a Parcel is read back in
 * the order it was written. equals and hashCode cover all ten fields, so an object rebuilt from a
 * parcel equals the one that was written.
 */
package com.dalrera.android.tv.gen8.model.content.option.vod

import android.os.Parcel
import android.os.Parcelable

/**
 * beginDate is private, so outside code cannot read it; inside the class it is used by parceling,
 * equals, hashCode and toString.
 */
class ContentOptionVodPromotion(
    val id: String,
    val title: String?,
    val description: String?,
    val currentPrice: Double,
    private val beginDate: Long,
    val endDate: Long,
    val maxAllowedPerPromotion: Int?,
    val availabilityPerPromotion: Int?,
    val maxAllowedPerCustomer: Int?,
    val availabilityPerCustomer: Int?) : Parcelable {

    /**
     * Fields are written in constructor order, and createFromParcel reads them in that same order;
     * adding or reordering a field means changing both methods together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeDouble(currentPrice)
        parcel.writeLong(beginDate)
        parcel.writeLong(endDate)
        // Each nullable Int is written as a flag and then the value only if present: 5 writes 1
        // then 5, while null writes a single 0. The reader must check the flag before reading a
        // value.
        if (maxAllowedPerPromotion == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(maxAllowedPerPromotion)
        }
        if (availabilityPerPromotion == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(availabilityPerPromotion)
        }
        if (maxAllowedPerCustomer == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(maxAllowedPerCustomer)
        }
        if (availabilityPerCustomer == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(availabilityPerCustomer)
        }
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so it is exposed as the static CREATOR field that Android
     * looks up to rebuild Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<ContentOptionVodPromotion> {
        /**
         * Kotlin evaluates arguments left to right, so the reads follow the write order. Each
         * limit expression reads one int when the flag is 0 and two otherwise. The !! on id throws
         * NullPointerException if the parcel yields a null string there.
         */
        override fun createFromParcel(parcel: Parcel): ContentOptionVodPromotion {
            return ContentOptionVodPromotion(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readLong(),
                parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ContentOptionVodPromotion?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentOptionVodPromotion) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (description != other.description) return false
        // compareTo keeps equals consistent with Double.hashCode: NaN equals NaN, and 0.0 differs
        // from -0.0.
        if (currentPrice.compareTo(other.currentPrice) != 0) return false
        if (beginDate != other.beginDate) return false
        if (endDate != other.endDate) return false
        if (maxAllowedPerPromotion != other.maxAllowedPerPromotion) return false
        if (availabilityPerPromotion != other.availabilityPerPromotion) return false
        if (maxAllowedPerCustomer != other.maxAllowedPerCustomer) return false
        if (availabilityPerCustomer != other.availabilityPerCustomer) return false

        return true
    }

    /**
     * Fields are folded in with a factor of 31 in equals order, and a null field adds 0. This
     * keeps equal objects on equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + currentPrice.hashCode()
        result = 31 * result + beginDate.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + (maxAllowedPerPromotion?.hashCode() ?: 0)
        result = 31 * result + (availabilityPerPromotion?.hashCode() ?: 0)
        result = 31 * result + (maxAllowedPerCustomer?.hashCode() ?: 0)
        result = 31 * result + (availabilityPerCustomer?.hashCode() ?: 0)
        return result
    }

    /**
     * The output includes the private beginDate.
     */
    override fun toString(): String {
        return "ContentOptionVodPromotion(id=$id, title=$title, description=$description, currentPrice=$currentPrice, beginDate=$beginDate, endDate=$endDate, maxAllowedPerPromotion=$maxAllowedPerPromotion, availabilityPerPromotion=$availabilityPerPromotion, maxAllowedPerCustomer=$maxAllowedPerCustomer, availabilityPerCustomer=$availabilityPerCustomer)"
    }

}
