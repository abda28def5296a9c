/*
 * Carries the device's SIM operator code and network bearer. Gson reads and writes it through the
 * annotated names, and Android passes it between components as a Parcelable. Two instances are
 * equal when both fields match.
 */
package com.dalrera.android.services.core.internal.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Network of the device: the SIM operator code and the bearer of the active network (WIFI,
 * ETHERNET, CELLULAR or OTHER).
 */
class Network(
    @Expose @SerializedName("simCode") var simCode: String? = null,
    @Expose @SerializedName("bearer") var bearer: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order, simCode then bearer, must match the read order in createFromParcel,
        // because a Parcel keeps values by position only.
        dest.writeString(simCode)
        dest.writeString(bearer)
    }

    override fun equals(other: Any?): Boolean =
        other is Network && other.simCode == simCode && other.bearer == bearer

    override fun hashCode(): Int = 31 * (simCode?.hashCode() ?: 0) + (bearer?.hashCode() ?: 0)

    override fun toString(): String {
        return ""
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Network> = object : Parcelable.Creator<Network> {
            override fun createFromParcel(parcel: Parcel): Network = Network(parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<Network?> = arrayOfNulls(size)
        }
    }
}
