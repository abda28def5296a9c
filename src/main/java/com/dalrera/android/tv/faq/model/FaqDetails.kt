/*
 * Models the pieces of an FAQ answer as three Parcelable value types: a title, a description, and
 * a button that pairs a label with a url. A list of them can then be passed through a Parcel. Each
 * subtype writes its strings in a fixed order in writeToParcel, and its nested creator reads them
 * back in that same order, so the two must change together. Equality and hashing go by the string
 * fields, not by identity.
 */
package com.dalrera.android.tv.faq.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Because the class is sealed, every subtype is declared here, so a when over FaqDetails can cover
 * all three cases without an else branch.
 */
sealed class FaqDetails : Parcelable {

    class FaqDetailsTitle(val text: String) : FaqDetails() {
        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            // A value of another FaqDetails subtype, or null, fails the safe cast and compares
            // unequal even when it holds the same text.
            other as? FaqDetailsTitle ?: return false

            if (text != other.text) return false

            return true
        }

        override fun hashCode(): Int {
            return text.hashCode()
        }

        override fun toString(): String {
            return "FaqDetailsTitle(text=$text)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(text)
        }

        companion object {
            @JvmField
            val CREATOR = FaqDetailsTitleCreator()
        }

        class FaqDetailsTitleCreator : Parcelable.Creator<FaqDetailsTitle> {
            override fun createFromParcel(parcel: Parcel): FaqDetailsTitle {
                // The non-null assertion throws a NullPointerException if the parcel yields null
                // at this position instead of a string.
                return FaqDetailsTitle(text = parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FaqDetailsTitle?> {
                return arrayOfNulls(size)
            }

        }
    }

    class FaqDetailsDescription(val text: String) : FaqDetails() {
        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            other as? FaqDetailsDescription ?: return false

            if (text != other.text) return false

            return true
        }

        override fun hashCode(): Int {
            return text.hashCode()
        }

        override fun toString(): String {
            return "FaqDetailsDescription(text=$text)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(text)
        }

        companion object {
            @JvmField
            val CREATOR = FaqDetailsDescriptionCreator()
        }

        class FaqDetailsDescriptionCreator : Parcelable.Creator<FaqDetailsDescription> {
            override fun createFromParcel(parcel: Parcel): FaqDetailsDescription {
                return FaqDetailsDescription(text = parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FaqDetailsDescription?> {
                return arrayOfNulls(size)
            }

        }
    }

    class FaqDetailsButton(val text: String, val url: String) : FaqDetails() {
        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            other as? FaqDetailsButton ?: return false

            if (text != other.text) return false
            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            var result = text.hashCode()
            // Both fields are combined with the usual 31 multiplier, so text "a" (hash 97) and url
            // "b" (hash 98) give 31 * 97 + 98 = 3105.
            result = 31 * result + url.hashCode()
            return result
        }

        override fun toString(): String {
            return "FaqDetailsButton(text=$text, url=$url)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Text is written before url, and createFromParcel reads them in the same order;
            // swapping the order on either side would swap the two fields on restore.
            dest.writeString(text)
            dest.writeString(url)
        }

        companion object {
            @JvmField
            val CREATOR = FaqDetailsButtonCreator()
        }

        class FaqDetailsButtonCreator : Parcelable.Creator<FaqDetailsButton> {
            override fun createFromParcel(parcel: Parcel): FaqDetailsButton {
                return FaqDetailsButton(
                    text = parcel.readString()!!,
                    url = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<FaqDetailsButton?> {
                return arrayOfNulls(size)
            }

        }
    }

}
