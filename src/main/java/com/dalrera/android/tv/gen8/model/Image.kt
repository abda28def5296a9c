/*
 * Image holds a url, a format and an optional withTitle flag, and compares, hashes and prints by
 * those three values. It can be passed through an Android Parcel or through Java serialization.
 * writeToParcel and ImageCreator must use the same field order: url, then format, then withTitle
 * encoded as a marker int. Season and Store write each of their images by calling writeToParcel
 * directly, so changing this layout also changes theirs.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class Image constructor(
        val url: String,
        val format: String,
        val withTitle: Boolean? = null
) : Parcelable, Serializable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Image> = ImageCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Image) return false
        if (url != other.url) return false
        if (format != other.format) return false
        if (withTitle != other.withTitle) return false
        return true
    }

    override fun hashCode(): Int {
        // This is the usual 31-based fold over the three fields, in the same order as equals. A
        // null withTitle adds 0.
        val i = (url.hashCode() * 31 + format.hashCode()) * 31
        return i + (withTitle?.hashCode() ?: 0)
    }

    override fun toString(): String =
            "Image(url=$url, format=$format, withTitle=$withTitle)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(format)
        // A null withTitle takes one int (0). A present value takes two ints: a 1, then 1 for true
        // or 0 for false. For example, false is written as 1, 0.
        withTitle?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: dest.writeInt(0)
    }

    class ImageCreator : Parcelable.Creator<Image> {
        /**
         * Reads fields in the order writeToParcel wrote them. The second withTitle int is read
         * only when the marker is not 0. A null url or format in the parcel makes !! throw.
         */
        override fun createFromParcel(parcel: Parcel): Image =
                Image(

                        url = parcel.readString()!!,

                        format = parcel.readString()!!,

                        withTitle = (parcel.readInt()).let { flag -> if (flag == 0) null else (parcel.readInt() != 0) }
                )

        override fun newArray(size: Int): Array<Image?> =
                arrayOfNulls(size)
    }
}
