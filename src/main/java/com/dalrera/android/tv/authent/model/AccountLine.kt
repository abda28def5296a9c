/*
 * Holds one account line's attributes and makes them Parcelable. writeToParcel and
 * AccountLineCreator must keep exactly the same field order, since Parcel data carries no field
 * names, so adding or moving a field means changing both. Nullable strings are written directly,
 * while the enum type and the Int limit are each preceded by an Int presence flag.
 */
package com.dalrera.android.tv.authent.model

import android.os.Parcel
import android.os.Parcelable

data class AccountLine(
    val login: String,
    val type: LineType?,
    val status: String?,
    val operator: String?,
    val infrastructure: String?,
    val offerType: String?,
    val loginRadius: String?,
    val msisdn: String?,
    val ottId: String?,
    val omtId: String?,
    val nexttvId: String?,
    val maxAllowedTvApps: Int?,
    val zipCode: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountLine> = AccountLineCreator()
    }

    class AccountLineCreator : Parcelable.Creator<AccountLine> {
        override fun createFromParcel(parcel: Parcel): AccountLine {
            return AccountLine(
                login = parcel.readString()!!,
                type = if (parcel.readInt() == 0) {
                    null
                } else {
                    LineType.valueOf(parcel.readString()!!)
                },
                status = parcel.readString(),
                operator = parcel.readString(),
                infrastructure = parcel.readString(),
                offerType = parcel.readString(),
                loginRadius = parcel.readString(),
                msisdn = parcel.readString(),
                ottId = parcel.readString(),
                omtId = parcel.readString(),
                nexttvId = parcel.readString(),
                maxAllowedTvApps = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                zipCode = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AccountLine?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(login)
        // The flag lets null survive the round trip, since type.name cannot be taken from a null
        // enum.
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(type.name)
        }
        parcel.writeString(status)
        parcel.writeString(operator)
        parcel.writeString(infrastructure)
        parcel.writeString(offerType)
        parcel.writeString(loginRadius)
        parcel.writeString(msisdn)
        parcel.writeString(ottId)
        parcel.writeString(omtId)
        parcel.writeString(nexttvId)
        if (maxAllowedTvApps == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // maxAllowedTvApps is smart-cast to Int here because the null check above is on a val.
            parcel.writeInt(maxAllowedTvApps)
        }
        parcel.writeString(zipCode)
    }
}
