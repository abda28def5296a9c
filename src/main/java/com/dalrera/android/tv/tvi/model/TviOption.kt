/*
 * Models an option with a code, label, price and optional adult-content flag, in two variants that
 * differ only by a commitment duration. Each variant writes itself into a Parcel field by field
 * and rebuilds itself through its CREATOR. The CREATOR must read the fields in exactly the order
 * writeToParcel wrote them. The price is written with writeParcelable, so the concrete TviPrice
 * subclass is restored through its own CREATOR.
 */
package com.dalrera.android.tv.tvi.model

import android.os.Parcel
import android.os.Parcelable

abstract class TviOption(open val code: String,
                       open val label: String,
                       open val price: TviPrice,
                       open val adultContent: Boolean?) : Parcelable {

    data class NoCommitment(override val code: String,
                       override val label: String,
                       override val price: TviPrice,
                       override val adultContent: Boolean?) : TviOption(code, label, price, adultContent) {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeString(code)
                writeString(label)
                writeParcelable(price, flags)
                // A nullable Boolean takes one or two ints: 0 alone for null, or 1 followed by 1
                // for true or 0 for false. createFromParcel reads the second int only when the
                // first is non-zero, which keeps later reads aligned.
                if (adultContent == null) writeInt(0) else {
                    writeInt(1)
                    writeInt(if (adultContent) 1 else 0)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<NoCommitment> = object  : Parcelable.Creator<NoCommitment> {
                override fun createFromParcel(parcel: Parcel): NoCommitment {
                    // The !! assertions mean that a parcel holding a null code, label or price
                    // throws a NullPointerException instead of producing an option.
                    return NoCommitment(
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readParcelable(NoCommitment::class.java.classLoader)!!,
                            if (parcel.readInt() == 0) null else parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<NoCommitment?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class WithCommitment(override val code: String,
                                override val label: String,
                                override val price: TviPrice,
                                val commitmentDuration: Int,
                                override val adultContent: Boolean?): TviOption(code, label, price, adultContent) {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeString(code)
                writeString(label)
                writeParcelable(price, flags)
                // The commitment duration sits between the price and the adult flag, and the
                // creator reads it at the same position, so both sides must change together.
                writeInt(commitmentDuration)
                if (adultContent == null) writeInt(0) else {
                    writeInt(1)
                    writeInt(if (adultContent) 1 else 0)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<WithCommitment> = object  : Parcelable.Creator<WithCommitment> {
                override fun createFromParcel(parcel: Parcel): WithCommitment {
                    return WithCommitment(
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readParcelable(WithCommitment::class.java.classLoader)!!,
                            parcel.readInt(),
                            if (parcel.readInt() == 0) null else parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<WithCommitment?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
