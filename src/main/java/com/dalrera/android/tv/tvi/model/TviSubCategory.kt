/*
 * Holds one sub-category with its meta options and an optional adult-content flag, and carries it
 * between Android components as a Parcelable. writeToParcel and ParcelCreator.createFromParcel
 * must keep the same field order, so any field added to one needs the matching step in the other.
 * equals, hashCode and toString cover all six fields, including the private flag.
 */
package com.dalrera.android.tv.tvi.model

import android.os.Parcel
import android.os.Parcelable

class TviSubCategory(
    val code: String,
    val label: String,
    val metaOptions: List<TviMetaOption>,
    private val adultContent: Boolean?,
    val picUrl: String?,
    val action: String?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TviSubCategory> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<TviSubCategory> {
        /**
         * Reads fields in writeToParcel's order; a null code or label in the parcel throws
         * NullPointerException at the !! calls.
         */
        override fun createFromParcel(parcel: Parcel) =
                TviSubCategory(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt().let { size ->
                            ArrayList<TviMetaOption>(size).apply {
                                // The count read just before sets how many options are rebuilt,
                                // and each one consumes its own part of the parcel in turn.
                                repeat(size) { add(TviMetaOption.CREATOR.createFromParcel(parcel)) }
                            }
                        },
                        // presence flag, then the value itself
                        when (parcel.readInt()) {
                            0 -> null
                            else -> parcel.readInt() != 0
                        },
                        parcel.readString(),
                        parcel.readString())


        override fun newArray(size: Int) = arrayOfNulls<TviSubCategory>(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TviSubCategory) return false

        if (code != other.code) return false
        if (label != other.label) return false
        if (metaOptions != other.metaOptions) return false
        if (adultContent != other.adultContent) return false
        if (picUrl != other.picUrl) return false
        if (action != other.action) return false

        return true
    }

    /**
     * Combines the fields with the 31 multiplier in the same order as equals, and a null field
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + metaOptions.hashCode()
        result = 31 * result + (adultContent?.hashCode() ?: 0)
        result = 31 * result + (picUrl?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TviSubCategory(code=$code, label=$label, metaOptions=$metaOptions, adultContent=$adultContent, picUrl=$picUrl, action=$action)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(label)
        dest.writeInt(metaOptions.size)
        metaOptions.forEach {
            it.writeToParcel(dest, flags)
        }
        // The inner writeInt(1) runs while the argument is being evaluated, so the presence flag
        // lands before the value: true writes 1 then 1, false writes 1 then 0, and null writes
        // only 0.
        dest.writeInt(
                when (adultContent) {
                    null -> 0
                    true -> {
                        dest.writeInt(1)
                        1
                    }
                    false -> {
                        dest.writeInt(1)
                        0
                    }
                }
        )
        dest.writeString(picUrl)
        dest.writeString(action)
    }
}
