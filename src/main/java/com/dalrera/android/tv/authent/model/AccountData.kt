/*
 * Makes an account login and its map of key types to strings Parcelable, so it can be passed in a
 * Parcel. writeToParcel writes the login, the entry count, then each key's enum name followed by
 * its value; AccountDataCreator reads that same sequence back in the same order.
 */
package com.dalrera.android.tv.authent.model

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

data class AccountData(val login: String, val keyValues: Map<AccountKeyType, String>) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountData> = AccountDataCreator()
    }

    class AccountDataCreator : Parcelable.Creator<AccountData> {
        override fun createFromParcel(parcel: Parcel): AccountData {
            val login = parcel.readString()!!
            val mapSize = parcel.readInt()
            // LinkedHashMap keeps the entries in the order they were written.
            val map = LinkedHashMap<AccountKeyType, String?>(mapSize)

            for (i in 0 until mapSize) {
                val mapKeyName = parcel.readString()
                val mapValue = parcel.readString()

                // Throws IllegalArgumentException if the name matches no AccountKeyType constant.
                val mapKey = enumValueOf<AccountKeyType>(mapKeyName!!)
                map[mapKey] = mapValue
            }

            @Suppress("UNCHECKED_CAST")
            return AccountData(login, map as Map<AccountKeyType, String>)
        }

        override fun newArray(size: Int): Array<AccountData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(login)

        parcel.writeInt(keyValues.size)
        keyValues.forEach {
            parcel.writeString(it.key.name)
            parcel.writeString(it.value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
