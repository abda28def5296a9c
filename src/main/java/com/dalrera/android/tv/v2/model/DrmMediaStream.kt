/*
 * Holds one stream's location, format, DRM scheme and optional license URL as an immutable value
 * that can be passed through an Android Parcel. writeToParcel and
 * DrmMediaStreamCreator.createFromParcel handle the same four fields in the same order: uri,
 * protocol name, protection name, license URL. Equality and hashing cover all four fields.
 */
package com.dalrera.android.tv.v2.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class DrmMediaStream(
    val uri: Uri,
    val protocol: MediaStream.StreamProtocol = MediaStream.StreamProtocol.UNKNOWN,
    val protection: MediaStream.StreamProtection = MediaStream.StreamProtection.NONE,
    val licenseUrl: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DrmMediaStream) return false

        if (uri != other.uri) return false
        if (protocol != other.protocol) return false
        if (protection != other.protection) return false
        return licenseUrl == other.licenseUrl
    }

    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + protocol.hashCode()
        result = 31 * result + protection.hashCode()
        result = 31 * result + (licenseUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = ""

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        // Enums are written as their constant names, not their value strings, so createFromParcel
        // rebuilds them with valueOf, which throws on a name that matches no constant.
        dest.writeString(protocol.name)
        dest.writeString(protection.name)
        dest.writeString(licenseUrl)
    }

    class DrmMediaStreamCreator : Parcelable.Creator<DrmMediaStream> {
        override fun createFromParcel(parcel: Parcel): DrmMediaStream = DrmMediaStream(
            parcel.readParcelable(DrmMediaStream::class.java.classLoader)!!,
            MediaStream.StreamProtocol.valueOf(parcel.readString()!!),
            MediaStream.StreamProtection.valueOf(parcel.readString()!!),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<DrmMediaStream?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = DrmMediaStreamCreator()
    }
}
