/*
 * A Parcelable that holds a media type code, a value and a notification text, and whose only
 * constructor reads them from a Parcel. The constructor reads the int and then two strings,
 * passing each string through StringUtils.normalize, and writeToParcel writes them back in the
 * same order, so the two must change together. CREATOR lets Android rebuild instances, and the
 * class is open so subclasses can reuse the parcel constructor.
 */
package com.dalrera.android.services.authent.model

import android.os.Parcel
import android.os.Parcelable
import utils.StringUtils

open class ResetMedia protected constructor(parcel: Parcel) : Parcelable {

    companion object {

        /**
         * Sms media type
         */
        const val TYPE_SMS = 1

        /**
         * Email media type
         */
        const val TYPE_MAIL = 2

        @JvmField
        val CREATOR: Parcelable.Creator<ResetMedia> = object : Parcelable.Creator<ResetMedia> {
            override fun createFromParcel(source: Parcel): ResetMedia {
                return ResetMedia(source)
            }

            override fun newArray(i: Int): Array<ResetMedia?> {
                return arrayOfNulls(i)
            }
        }
    }

    /**
     * Media type
     */
    val type: Int = parcel.readInt()

    /**
     * Value of media
     */
    val value: String? = StringUtils.normalize(parcel.readString())

    /**
     * Notification message
     */
    val notification: String? = StringUtils.normalize(parcel.readString())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeString(value)
        dest.writeString(notification)
    }

    override fun toString(): String {
        return ""
    }
}
