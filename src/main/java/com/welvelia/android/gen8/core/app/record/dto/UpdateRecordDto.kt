/*
 * Carries the parameters for changing an existing recording as a Parcelable, with writeToParcel
 * and ParcelCreator using one shared field order. When read back, both recordingId and epgId must
 * be non-null.
 */
package com.welvelia.android.gen8.core.app.record.dto

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.dalrera.android.tv.record.model.Record

class UpdateRecordDto(
    val recordingId: String,
    val epgId: String,
    val title: String?,
    val startDateMs: Long,
    val endDateMs: Long,
    var startMargin: Int,
    var endMargin: Int,
) : Parcelable {

    override fun toString(): String {
        return ""
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(recordingId)
        dest.writeString(epgId)
        dest.writeString(title)
        dest.writeLong(startDateMs)
        dest.writeLong(endDateMs)
        dest.writeInt(startMargin)
        dest.writeInt(endMargin)
    }

    companion object {

        @JvmField
        val CREATOR: Creator<UpdateRecordDto> = ParcelCreator()

        fun fromRecord(record: Record): UpdateRecordDto {
            // Adds beginMargin to the start time, subtracts endMargin from the end time, and turns
            // each margin into whole minutes by integer division by 60,000. For example,
            // beginTimestamp 1,000,000 with beginMargin 150,000 gives startDateMs 1,150,000 and
            // startMargin 2.
            return UpdateRecordDto(record.recordingId, record.epgId, record.title, record.beginTimestamp + record.beginMargin, record.endTimestamp - record.endMargin, (record.beginMargin / (60 * 1000)).toInt(), (record.endMargin / (60 * 1000)).toInt())
        }

    }

    class ParcelCreator : Creator<UpdateRecordDto> {

        override fun createFromParcel(source: Parcel): UpdateRecordDto {
            return UpdateRecordDto(source.readString()!!, source.readString()!!, source.readString(), source.readLong(), source.readLong(), source.readInt(), source.readInt())
        }

        override fun newArray(size: Int): Array<out UpdateRecordDto?> {
            return arrayOfNulls(size)
        }

    }

}
