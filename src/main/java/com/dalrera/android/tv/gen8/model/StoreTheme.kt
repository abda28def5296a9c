/*
 * StoreTheme holds two optional strings, homeColor and gradientColor, and Store embeds it. Both
 * fields are private, so they are seen only through equals, hashCode, toString and parceling. The
 * fields are parceled as two nullable strings with no presence markers, relying on writeString and
 * readString to carry null through.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable

class StoreTheme constructor(
        private val homeColor: String?,
        private val gradientColor: String?
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StoreTheme> = StoreThemeCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StoreTheme) return false
        if (homeColor != other.homeColor) return false
        if (gradientColor != other.gradientColor) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field counts as 0. For example, if only gradientColor is null, the result is
        // homeColor's hash times 31.
        return (homeColor?.hashCode() ?: 0) * 31 + (gradientColor?.hashCode() ?: 0)
    }

    override fun toString(): String =
            "StoreTheme(homeColor=$homeColor, gradientColor=$gradientColor)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(homeColor)
        dest.writeString(gradientColor)
    }

    class StoreThemeCreator : Parcelable.Creator<StoreTheme> {
        /**
         * Store calls this directly, right after its own theme marker. Any field added here
         * therefore has to be written and read at the same position on both sides.
         */
        override fun createFromParcel(parcel: Parcel): StoreTheme =
                StoreTheme(

                        homeColor = parcel.readString(),

                        gradientColor = parcel.readString()
                )

        override fun newArray(size: Int): Array<StoreTheme?> =
                arrayOfNulls(size)
    }
}
