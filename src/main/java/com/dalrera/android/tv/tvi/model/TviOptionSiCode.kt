/*
 * Bundles a list of TviMetaOption values with an optional TviSiCodeContent. Both are written to a
 * Parcel as a count, then the list items, then a presence flag and the content, and are read back
 * in that same order.
 */
package com.dalrera.android.tv.tvi.model

import android.os.Parcel
import android.os.Parcelable

data class TviOptionSiCode(val metaOptions: List<TviMetaOption>,
                           val siCodeContent: TviSiCodeContent?): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val metaOptionsSize = metaOptions.size
        dest.writeInt(metaOptionsSize)
        // Items are written with writeToParcel directly rather than writeParcelable, so no class
        // name is stored and the reader must use TviMetaOption.CREATOR for every item.
        metaOptions.forEach {
            it.writeToParcel(dest, flags)
        }
        if (siCodeContent == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            siCodeContent.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TviOptionSiCode> = object : Parcelable.Creator<TviOptionSiCode> {
            override fun createFromParcel(parcel: Parcel): TviOptionSiCode {
                // The count read first sizes the list and bounds the loop; an empty list was
                // written as 0 and yields an empty ArrayList.
                val metaOptionsLntSize = parcel.readInt()
                val metaOptions = ArrayList<TviMetaOption>(metaOptionsLntSize)
                for (i in 0 until metaOptionsLntSize) {
                    metaOptions.add(TviMetaOption.CREATOR.createFromParcel(parcel))
                }

                return TviOptionSiCode(
                        metaOptions,
                        if (parcel.readInt() == 0) null else TviSiCodeContent.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<TviOptionSiCode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
