/*
 * Models two kinds of side effect that an option can trigger, each carrying a code and a label,
 * and parcels them by hand. Each variant writes code and then label, and its creator reads them
 * back in that order. Android finds each creator through a static CREATOR field.
 */
package com.dalrera.android.tv.tvi.model

import android.os.Parcel
import android.os.Parcelable

sealed class TviImpact : Parcelable {

    data class AutoSubscribe(
        val code: String,
        val label: String
    ) : TviImpact() {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AutoSubscribe> = AutoSubscribeCreator()
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(code)
            dest.writeString(label)
        }

        class AutoSubscribeCreator : Parcelable.Creator<AutoSubscribe> {
            /**
             * Reads must follow the write order (code, then label). If a null string was parceled,
             * !! throws.
             */
            override fun createFromParcel(parcel: Parcel) = AutoSubscribe(
                code = parcel.readString()!!,
                label = parcel.readString()!!
            )

            override fun newArray(size: Int): Array<AutoSubscribe?> {
                return arrayOfNulls(size)
            }

        }
    }

    data class AutoTerminate(
        val code: String,
        val label: String
    ) : TviImpact() {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AutoTerminate> = AutoTerminateCreator()
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(code)
            dest.writeString(label)
        }

        class AutoTerminateCreator : Parcelable.Creator<AutoTerminate> {
            /**
             * Mirrors AutoSubscribeCreator, and keeps the same code-then-label order as
             * writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel) = AutoTerminate(
                code = parcel.readString()!!,
                label = parcel.readString()!!
            )

            override fun newArray(size: Int): Array<AutoTerminate?> {
                return arrayOfNulls(size)
            }

        }
    }
}
