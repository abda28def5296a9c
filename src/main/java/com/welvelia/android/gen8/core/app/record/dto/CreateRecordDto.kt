/*
 * Carries the parameters for creating a recording across Android components as a Parcelable.
 * writeToParcel writes all ten properties in declaration order, and ParcelCreator, exposed as
 * CREATOR, reads them back in that same order.
 */
package com.welvelia.android.gen8.core.app.record.dto

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

class CreateRecordDto(
    val epgId: String,
    val diffusionId: String? = null,
    val plurimediaId: String? = null,
    val programStartTs: Long,
    val programEndTs: Long,
    var title: String? = null,
    var startDateMs: Long = 0,
    var endDateMs: Long = 0,
    var startMargin: Int = 0,
    var endMargin: Int = 0,
) : Parcelable {


    override fun toString(): String {
        return ""
    }

    override fun describeContents(): Int = 0

    /**
     * Equality requires all ten properties to match, including the mutable ones, so changing
     * title, dates or margins changes equality for an instance already used as a map key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateRecordDto) return false

        if (epgId != other.epgId) return false
        if (diffusionId != other.diffusionId) return false
        if (plurimediaId != other.plurimediaId) return false
        if (programStartTs != other.programStartTs) return false
        if (programEndTs != other.programEndTs) return false
        if (title != other.title) return false
        if (startDateMs != other.startDateMs) return false
        if (endDateMs != other.endDateMs) return false
        if (startMargin != other.startMargin) return false
        if (endMargin != other.endMargin) return false

        return true
    }

    /**
     * Hashes the same ten properties as equals, with null strings counting as 0, so equal
     * instances always share a hash.
     */
    override fun hashCode(): Int {
        var result = epgId.hashCode()
        result = 31 * result + (diffusionId?.hashCode() ?: 0)
        result = 31 * result + (plurimediaId?.hashCode() ?: 0)
        result = 31 * result + programStartTs.hashCode()
        result = 31 * result + programEndTs.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + startDateMs.hashCode()
        result = 31 * result + endDateMs.hashCode()
        result = 31 * result + startMargin.hashCode()
        result = 31 * result + endMargin.hashCode()
        return result
    }

    /**
     * This sequence is the wire format: a string, two more strings, two longs, a string, two
     * longs, two ints. createFromParcel must read in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(epgId)
        dest.writeString(diffusionId)
        dest.writeString(plurimediaId)
        dest.writeLong(programStartTs)
        dest.writeLong(programEndTs)
        dest.writeString(title)
        dest.writeLong(startDateMs)
        dest.writeLong(endDateMs)
        dest.writeInt(startMargin)
        dest.writeInt(endMargin)
    }

    companion object {

        @JvmField
        val CREATOR: Creator<CreateRecordDto> = ParcelCreator()

    }

    class ParcelCreator : Creator<CreateRecordDto> {

        override fun createFromParcel(source: Parcel): CreateRecordDto {
            // Kotlin evaluates the arguments left to right, which matches the write order. The !!
            // throws if the parcel holds a null string where epgId belongs.
            return CreateRecordDto(source.readString()!!, source.readString(), source.readString(), source.readLong(), source.readLong(), source.readString(), source.readLong(), source.readLong(), source.readInt(), source.readInt())
        }

        override fun newArray(size: Int): Array<out CreateRecordDto?> {
            return arrayOfNulls(size)
        }

    }

}
