/*
 * Pairs a recording status with an optional Record and moves both through an Android Parcel. The
 * status goes as its enum name and the record sits behind a 0/1 presence flag; the constructor
 * reads them back in that order.
 */
package com.dalrera.android.tv.record.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class RecordProgramStatus(val status: Status, val record: Record? = null) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Stored by name, so reading needs a string that matches a Status constant exactly, or
        // Status.valueOf throws IllegalArgumentException.
        dest.writeString(status.name)
        if (record == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            record.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    private constructor(parcel: Parcel) : this(
            status = Status.valueOf(parcel.readString()!!),
            record = if (parcel.readInt() == 0) {
                null
            } else {
                // A Record follows only when the flag is non-zero, and it is read with the creator
                // that parcelableCreator finds for Record.
                parcelableCreator<Record>().createFromParcel(parcel)
            }
    )

    enum class Status {
        CHANNEL_WITH_NO_ACCESS,
        CHANNEL_NOT_RECORDABLE,
        PROGRAM_TERMINATED,
        PROGRAM_RECORDABLE,
        RECORD_SCHEDULED,
        RECORD_RECORDING,
        RECORD_TERMINATED,
        RECORD_ACTION_PENDING,
        UNKNOWN
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecordProgramStatus> {
            override fun createFromParcel(parcel: Parcel) = RecordProgramStatus(parcel)
            override fun newArray(size: Int): Array<RecordProgramStatus?> = arrayOfNulls(size)
        }
    }

}
