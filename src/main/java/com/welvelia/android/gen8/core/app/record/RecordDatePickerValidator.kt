/*
 * Restricts a Material date picker to an inclusive range of millisecond timestamps, and carries
 * that range through a Parcel so the picker can rebuild it. The creator reads the two bounds back
 * in the same start-then-end order they were written.
 */
package com.welvelia.android.gen8.core.app.record

import android.os.Parcel
import android.os.Parcelable

import com.google.android.material.datepicker.CalendarConstraints

class RecordDatePickerValidator(
    private val startDate: Long,
    private val endDate: Long
) : CalendarConstraints.DateValidator {
    /**
     * Both ends are inclusive: with start 100 and end 200, the dates 100 and 200 pass and 201
     * fails; if start is after end, no date passes.
     */
    override fun isValid( date: Long) = startDate <= date && date <= endDate

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(startDate)
        out.writeLong(endDate)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordDatePickerValidator> = RecordDatePickerValidatorCreator()
    }

    class RecordDatePickerValidatorCreator: Parcelable.Creator<RecordDatePickerValidator> {
        override fun createFromParcel(parcel: Parcel): RecordDatePickerValidator {
            // Kotlin evaluates arguments left to right, so the first readLong becomes startDate,
            // matching the write order above.
            return RecordDatePickerValidator(parcel.readLong(), parcel.readLong())
        }

        override fun newArray(size: Int): Array<RecordDatePickerValidator?> {
            return arrayOfNulls(size)
        }
    }

}
