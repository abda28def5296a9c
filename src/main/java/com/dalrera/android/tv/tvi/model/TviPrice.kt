/*
 * Represents a price as one of three sealed variants, Immediate, Ponctual and Recurrent, each
 * deriving effectivePrice from its base and discounted amounts. Each variant writes a double for
 * the base price and, for every optional double, an int flag followed by the value only when it is
 * present. Its CREATOR reads the same sequence back. TviOption stores a variant through
 * writeParcelable, so the matching CREATOR is chosen on read.
 */
package com.dalrera.android.tv.tvi.model

import android.os.Parcel
import android.os.Parcelable

sealed class TviPrice : Parcelable {

    /**
     * The amount to charge after applying whichever discount the variant treats as active.
     */
    abstract val effectivePrice: Double

    data class Immediate(val price: Double, val discountedPrice: Double?) : TviPrice() {

        // Compute [effectivePrice]
        override val effectivePrice: Double
            get() = discountedPrice ?: price

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeDouble(price)
            // A null discount writes only the int 0; a present one writes 1 and then the double.
            // For example, price 10.0 with discount 8.0 gives double 10.0, int 1, double 8.0.
            discountedPrice?.let {
                dest.writeInt(1)
                dest.writeDouble(it)
            } ?: run {
                dest.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField val CREATOR : Parcelable.Creator<Immediate> = object : Parcelable.Creator<Immediate> {
                override fun createFromParcel(dest: Parcel): Immediate {
                    return Immediate(
                            dest.readDouble(),
                    if (dest.readInt() == 0) null else dest.readDouble()
                    )
                }

                override fun newArray(size: Int): Array<Immediate?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class Ponctual(val price: Double, val discountedPrice: Double?) : TviPrice() {

        // Compute [effectivePrice]
        override val effectivePrice: Double
            get() = discountedPrice ?: price

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeDouble(price)
            discountedPrice?.let {
                dest.writeInt(1)
                dest.writeDouble(it)
            } ?: run {
                dest.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField val CREATOR : Parcelable.Creator<Ponctual> = object : Parcelable.Creator<Ponctual> {
                override fun createFromParcel(dest: Parcel): Ponctual {
                    return Ponctual(
                            dest.readDouble(),
                            if (dest.readInt() == 0) null else dest.readDouble()
                    )
                }

                override fun newArray(size: Int): Array<Ponctual?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * effectivePrice uses the temporary discount only when it is present and its duration is more
     * than one month; otherwise it uses the permanent discount, then the base price. For price
     * 30.0, temporary 20.0 and permanent 25.0, a duration of 6 gives 20.0 and a duration of 1
     * gives 25.0. With permanent null, a duration of 0 gives 30.0.
     */
    data class Recurrent(val price: Double, val temporaryDiscountedPrice: Double?, val temporaryDiscountedPriceDurationInMonth: Int, val permanentDiscountedPrice: Double?) : TviPrice() {

        // Provide [effectivePrice] dynamically
        override val effectivePrice: Double
            get() = if (temporaryDiscountedPrice == null || temporaryDiscountedPriceDurationInMonth <= 1) (permanentDiscountedPrice ?: price) else temporaryDiscountedPrice

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeDouble(price)
            temporaryDiscountedPrice?.let {
                dest.writeInt(1)
                dest.writeDouble(it)
            } ?: run {
                dest.writeInt(0)
            }
            // The duration is written even when the temporary discount is null, so the read
            // sequence stays fixed: double, flag, optional double, int, flag, optional double.
            dest.writeInt(temporaryDiscountedPriceDurationInMonth)
            permanentDiscountedPrice?.let {
                dest.writeInt(1)
                dest.writeDouble(it)
            } ?: run {
                dest.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField val CREATOR : Parcelable.Creator<Recurrent> = object : Parcelable.Creator<Recurrent> {
                override fun createFromParcel(dest: Parcel): Recurrent {
                    return Recurrent(
                            dest.readDouble(),
                            if (dest.readInt() == 0) null else dest.readDouble(),
                            dest.readInt(),
                            if (dest.readInt() == 0) null else dest.readDouble()
                    )
                }

                override fun newArray(size: Int): Array<Recurrent?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
