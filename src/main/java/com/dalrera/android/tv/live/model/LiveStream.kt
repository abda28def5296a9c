package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

data class LiveStream(
    /**
     * DRM of the stream
     */
    val drm: String,
    /**
     * The format of the stream
     */
    val format: String,
    /**
     * The URL of the stream
     */
    val url: String,
    /**
     * A null optional bitrate integer identifier
     */
    val bitrate: Int?,
    /**
     * A null optional definition for the stream
     */
    val definition: String?,
    /**
     * A null optional CAS identifier for the stream
     */
    val casId: String?,
    /**
     * A null optional CAS provider for the stream
     */
    val casProvider: String?,
    /**
     * A null optional CAS service identifier for the stream
     */
    val casServiceId: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Equality covers all eight fields, including the nullable bitrate and CAS values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveStream) return false

        if (drm != other.drm) return false
        if (format != other.format) return false
        if (url != other.url) return false
        if (bitrate != other.bitrate) return false
        if (definition != other.definition) return false
        if (casId != other.casId) return false
        if (casProvider != other.casProvider) return false
        if (casServiceId != other.casServiceId) return false

        return true
    }

    /**
     * Field order is shared with createFromParcel, so any change must be made in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(drm)
        writeString(format)
        writeString(url)
        // Nullable bitrate is written as a presence flag, then the value: 3000 becomes 1, 3000,
        // and null becomes a lone 0.
        bitrate?.let {
            writeInt(1)
            writeInt(it)
        } ?: kotlin.run {
            writeInt(0)
        }
        writeString(definition)
        writeString(casId)
        writeString(casProvider)
        writeString(casServiceId)
        Unit
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<LiveStream> {
            override fun createFromParcel(parcel: Parcel): LiveStream = parcel.run {
                // The flag int is read first and the bitrate only when it is nonzero, keeping the
                // following strings aligned with what was written.
                LiveStream(
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    if (readInt() == 0) null else readInt(),
                    readString(),
                    readString(),
                    readString(),
                    readString()
                )
            }

            override fun newArray(size: Int): Array<LiveStream?> = arrayOfNulls(size)
        }
    }
}
