/*
 * Describes a tutorial by id, type and downloaded flag, and maps each field to a Room column. It
 * is a Parcelable: writeToParcel writes a long and two ints, and TutorialCreator reads them back
 * in that same order.
 */
package com.dalrera.android.services.core.sfr.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo

/**
 * Model that describes a tutorial item
 */
@Keep
class Tutorial(
    @ColumnInfo(name = "tutorial_id") var id: Long,
    @ColumnInfo(name = "type") var type: Int,
    @ColumnInfo(name = "downloaded") var isDownloaded: Boolean = false
) : Parcelable {

    /**
     * The type field is a plain Int, and nothing in this class limits it to these two constants.
     */
    companion object {
        /** The background type of tutorial */
        const val TYPE_BACKGROUND = 0
        /** The wire frame type of tutorial */
        const val TYPE_WIRE_FRAME = 1

        /** Parcel creator */
        @JvmField
        val CREATOR: Parcelable.Creator<Tutorial> = TutorialCreator()
    }

    override fun toString(): String {
        return ""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(id)
            writeInt(type)
            // Parcel has no boolean write here, so the flag is stored as an int: true becomes 1
            // and false becomes 0.
            writeInt(if (isDownloaded) 1 else 0)
        }
    }

    class TutorialCreator : Parcelable.Creator<Tutorial> {
        override fun createFromParcel(parcel: Parcel): Tutorial {
            // The reads must follow the write order of long, int, int. The last int turns any
            // nonzero value into true.
            return Tutorial(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Tutorial?> {
            return arrayOfNulls(size)
        }
    }
}
