/*
 * Defines the rows of an FAQ list as three Parcelable value types: a header with only text, a
 * static row carrying a key, and a details row carrying a key plus an ordered list of FaqDetails.
 * Each writeToParcel fixes a field order that its nested creator reads back in the same order. The
 * details row writes a count and then each FaqDetails element with writeParcelable. On restore it
 * reads them through a class loader, so each element comes back as its concrete subtype. Equality,
 * hashing and toString are built from all fields.
 */
package com.dalrera.android.tv.faq.model

import android.os.Parcel
import android.os.Parcelable

sealed class FaqEntry : Parcelable {

    class FaqHeaderEntry(val entryText: String) : FaqEntry() {
        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            // Returns false for null or for any other FaqEntry subtype, even one with equal
            // entryText.
            other as? FaqHeaderEntry ?: return false

            if (entryText != other.entryText) return false

            return true
        }

        override fun hashCode(): Int {
            return entryText.hashCode()
        }

        override fun toString(): String {
            return "FaqHeaderEntry(entryText=$entryText)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(entryText)
        }

        companion object {
            @JvmField
            val CREATOR = FaqHeaderEntryCreator()
        }

        class FaqHeaderEntryCreator : Parcelable.Creator<FaqHeaderEntry> {
            override fun createFromParcel(parcel: Parcel): FaqHeaderEntry {
                return FaqHeaderEntry(entryText = parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FaqHeaderEntry?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * Holds the same text as a header row plus a staticKey, and both take part in equality, so two
     * rows that differ only in key are unequal.
     */
    class FaqStaticEntry(val entryText: String, val staticKey: String) : FaqEntry() {

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            other as? FaqStaticEntry ?: return false

            if (entryText != other.entryText) return false
            if (staticKey != other.staticKey) return false

            return true
        }

        override fun hashCode(): Int {
            var result = entryText.hashCode()
            result = 31 * result + staticKey.hashCode()
            return result
        }

        override fun toString(): String {
            return "FaqStaticEntry(entryText=$entryText, staticKey=$staticKey)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(entryText)
            dest.writeString(staticKey)
        }

        companion object {
            @JvmField
            val CREATOR = FaqStaticEntryCreator()
        }

        class FaqStaticEntryCreator : Parcelable.Creator<FaqStaticEntry> {
            override fun createFromParcel(parcel: Parcel): FaqStaticEntry {
                return FaqStaticEntry(
                    entryText = parcel.readString()!!,
                    staticKey = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<FaqStaticEntry?> {
                return arrayOfNulls(size)
            }

        }
    }

    class FaqDetailsEntry(
        val entryText: String,
        val key: String,
        val details: List<FaqDetails>
    ) : FaqEntry() {

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            other as? FaqDetailsEntry ?: return false

            if (entryText != other.entryText) return false
            if (key != other.key) return false
            // List equality compares the sizes and then each FaqDetails pairwise in order, using
            // their value-based equals.
            if (details != other.details) return false

            return true
        }

        override fun hashCode(): Int {
            var result = entryText.hashCode()
            result = 31 * result + key.hashCode()
            result = 31 * result + details.hashCode()
            return result
        }

        override fun toString(): String {
            return "FaqDetailsEntry(entryText=$entryText, key=$key, details=$details)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(entryText)
            dest.writeString(key)
            // The count goes first so that createFromParcel knows how many elements to read before
            // the loop starts.
            dest.writeInt(details.size)
            details.forEach {
                // writeParcelable records the concrete class name before the fields, which lets
                // the reader pick the CREATOR of the matching FaqDetails subtype.
                dest.writeParcelable(it, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR = FaqDetailsEntryCreator()
        }

        class FaqDetailsEntryCreator : Parcelable.Creator<FaqDetailsEntry> {
            override fun createFromParcel(parcel: Parcel): FaqDetailsEntry {

                val entryText = parcel.readString()!!
                val key = parcel.readString()!!
                val detailSize = parcel.readInt()
                // The capacity is preset to the stored count, and a detailSize of 0 yields an
                // empty list and skips the loop.
                val details = ArrayList<FaqDetails?>(detailSize)

                for (i in 0 until detailSize) {
                    // The class loader passed here must be able to load the FaqDetails subclasses
                    // named in the parcel, and this class's own loader is used for that.
                    val faqDetail = parcel.readParcelable<FaqDetails>(FaqDetailsEntry::class.java.classLoader)
                    details.add(faqDetail)
                }

                // readParcelable returns a nullable value, so the list is built with nullable
                // elements and then cast to the non-null element type that the constructor
                // expects.
                @Suppress("UNCHECKED_CAST")
                return FaqDetailsEntry(
                    entryText,
                    key,
                    details as List<FaqDetails>
                )
            }

            override fun newArray(size: Int): Array<FaqDetailsEntry?> {
                return arrayOfNulls(size)
            }

        }
    }
}
