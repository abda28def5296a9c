/*
 * Describes a purchasable option group with its option variants, pictures, terms URL and impacts,
 * and parcels it by hand. buildOptionParams flattens one chosen TviOption into "option.*" string
 * keys: it picks the displayed price from the option's TviPrice variant, flags the terms, adds the
 * commitment duration and joins the impact codes. writeToParcel and MetaOptionCreator must keep
 * exactly the same field order. Lists of parcelables are written as a count followed by each
 * element, and booleans as 1 or 0.
 */
package com.dalrera.android.tv.tvi.model

import android.os.Parcel
import android.os.Parcelable

data class TviMetaOption(
    val id: String,
    val name: String,
    val shortDescription: String,
    val smallPicUrl: String?,
    private val backgroundPicUrl: String?,
    val cgvUrl: String?,
    val characteristics: List<String>,
    val retainable: Boolean,
    val options: List<TviOption>,
    val impacts: List<TviImpact>,
    val forceToCheckout: Boolean,
    private val adultContent: Boolean
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TviMetaOption> = MetaOptionCreator()
    }

    /**
     * The result depends on this meta option's retainable, cgvUrl and impacts as well as on the
     * option passed in, and a new map is built on every call.
     */
    fun buildOptionParams(option: TviOption): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["option.code"] = option.code

        val price = option.price
        // Recurrent cases: with a one-month temporary discount, firstMonthPrice is the temporary
        // price and option.price is the base price, or the permanent discount if one exists.
        // Example: temporary 5 for 3 months and no permanent discount gives price "5" and
        // promoDuration "3". With both a multi-month temporary discount and a permanent one, only
        // price (the permanent discount) is set, with no promoDuration.
        when (price) {
            is TviPrice.Recurrent -> {
                if (price.temporaryDiscountedPrice != null) {
                    if (price.temporaryDiscountedPriceDurationInMonth == 1) {
                        params["option.firstMonthPrice"] = price.temporaryDiscountedPrice.toString()
                        if (price.permanentDiscountedPrice == null) {
                            params["option.price"] = price.price.toString()
                        }
                    } else if (price.permanentDiscountedPrice == null) {
                        params["option.price"] = price.temporaryDiscountedPrice.toString()
                        params["option.promoDuration"] = price.temporaryDiscountedPriceDurationInMonth.toString()
                    }
                }
                // Runs after the temporary branch, so a permanent discount always overwrites any
                // option.price set above.
                if (price.permanentDiscountedPrice != null) {
                    params["option.price"] = price.permanentDiscountedPrice.toString()
                }
                if (price.temporaryDiscountedPrice == null && price.permanentDiscountedPrice == null) {
                    params["option.price"] = price.price.toString()
                }
            }
            is TviPrice.Immediate -> {
                // A non-null discountedPrice takes the place of the base price. Immediate and
                // Ponctual prices never set firstMonthPrice or promoDuration.
                params["option.price"] = price.discountedPrice?.toString() ?: price.price.toString()
            }
            is TviPrice.Ponctual -> {
                params["option.price"] = price.discountedPrice?.toString() ?: price.price.toString()
            }
        }

        // Set to "1" only when the group is retainable and has a cgvUrl; every other combination
        // gives "0".
        params["option.cgv"] = if (retainable && cgvUrl != null) "1" else "0"

        if (option is TviOption.WithCommitment) {
            params["option.commitmentDuration"] = option.commitmentDuration.toString()
        }

        // Example: impacts [AutoSubscribe(A), AutoTerminate(B), AutoSubscribe(C)] give
        // autoSubscribe "A,C" and autoTerminate "B". joinToString on no matches gives an empty
        // string, so the key is left out.
        val autoSubscribe = impacts.filterIsInstance<TviImpact.AutoSubscribe>()
            .joinToString(",") { it.code }

        if (autoSubscribe.isNotEmpty()) {
            params["option.autoSubscribe"] = autoSubscribe
        }

        val autoTerminate = impacts.filterIsInstance<TviImpact.AutoTerminate>()
            .joinToString(",") { it.code }

        if (autoTerminate.isNotEmpty()) {
            params["option.autoTerminate"] = autoTerminate
        }

        return params
    }

    override fun describeContents() = 0

    /**
     * The order here must match MetaOptionCreator field for field; changing one without the other
     * shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(shortDescription)
        dest.writeString(smallPicUrl)
        dest.writeString(backgroundPicUrl)
        dest.writeString(cgvUrl)
        dest.writeStringList(characteristics)
        dest.writeInt(if (retainable) 1 else 0)
        // The count is written before the elements so that the creator can size
        // List(parcel.readInt()) and read exactly that many items.
        dest.writeInt(options.size)
        for (option in options) {
            dest.writeParcelable(option, flags)
        }
        dest.writeInt(impacts.size)
        for (impact in impacts) {
            dest.writeParcelable(impact, flags)
        }
        dest.writeInt(if (forceToCheckout) 1 else 0)
        dest.writeInt(if (adultContent) 1 else 0)
    }

    class MetaOptionCreator : Parcelable.Creator<TviMetaOption> {
        override fun createFromParcel(parcel: Parcel): TviMetaOption {
            return TviMetaOption(
                id = parcel.readString()!!,
                name = parcel.readString()!!,
                shortDescription = parcel.readString()!!,
                smallPicUrl = parcel.readString(),
                backgroundPicUrl = parcel.readString(),
                cgvUrl = parcel.readString(),
                characteristics = parcel.createStringArrayList()!!,
                retainable = parcel.readInt() != 0,
                options = List(parcel.readInt()) {
                    // Uses this class's class loader so that TviOption subclasses can be rebuilt.
                    // The !! throws if a null element was parceled.
                    parcel.readParcelable<TviOption>(TviMetaOption::class.java.classLoader)!!
                },
                impacts = List(parcel.readInt()) {
                    // Impacts are read through the same loader, and each variant's CREATOR
                    // rebuilds its code and label.
                    parcel.readParcelable<TviImpact>(TviMetaOption::class.java.classLoader)!!
                },
                forceToCheckout = parcel.readInt() != 0,
                adultContent = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TviMetaOption?> {
            return arrayOfNulls(size)
        }

    }
}
