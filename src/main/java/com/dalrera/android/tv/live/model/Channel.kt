package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * Parcelable channel description. Ordering uses serviceId alone while equality uses a handful of
 * fields, so the two can disagree.
 */
data class Channel(
    /**
     * Identifier of the Channel
     */
    var id: String,
    /**
     * EPG identifier of the channel (may be identical to [id])
     */
    var epgId: String,
    /**
     * Service identifier of the channel
     */
    var serviceId: String,
    /**
     * true if channel is accessible by user otherwise or false
     */
    var isAccess: Boolean,
    /**
     * true if channel can be cast otherwise false
     */
    var canCast: Boolean,
    /**
     * true if channel is in UHD otherwise false
     */
    var isUhd: Boolean,
    /**
     * true if channel has nPVR otherwise false
     */
    var isNpvr: Boolean,
    /**
     * If no null, the catalog identifier of the nPVR for Replay services
     */
    var npvrId: String?,
    /**
     * true if content is restricted for adults otherwise false
     */
    var isAdult: Boolean,
    /**
     * true if channel has Start Over otherwise false
     */
    var isStartOver: Boolean,
    /**
     * If no null, the catalog identifier of the Start Over for Replay services
     */
    var startOverId: String?,
    /**
     * true if the channel supports resume / time shift otherwise false
     */
    val isTimeShift: Boolean,
    /**
     * If no null, the catalog identifier of time shift for Replay services in order to retrieve file details
     */
    val timeShiftId: String?,
    /**
     * Indicates if that the channel requires a security token in order to be accessible by user
     */
    var isSessionControlled: Boolean,
    /**
     * Indicates if the channel is available or not
     */
    var isStreamAvailable: Boolean,
    /**
     * Title of the live channel
     */
    val title: String,
    /**
     * Nullable description of the live channel
     */
    val description: String?,
    /**
     * Number of the channel
     */
    var number: Int,
    /**
     * The list of the categories the channel is associated to
     */
    var categories: List<String>,
    /**
     * Images of the channel
     */
    val images: List<LiveImage>,
    /**
     * Nullable replay catalog identifier
     */
    var replayCatalogId: String?,
    /**
     * List of all live-stream information
     */
    var liveStreams: List<LiveStream>,
    /**
     * Channel is in fast mode ?
     */
    val isFast: Boolean,
    /**
     * The region code which hosts the channel
     */
    val regionCode: String?,
    /**
     * The third party application identifier which hosts the channel
     */
    val thirdPartyApplicationId: String?,
    /**
     * Indicate if nPVR available if user owns packageOnNpvr
     */
    val hasAffOnNpvr: Boolean,
    /**
     * Indicate if time shift available if user owns packageOnTimeShift
     */
    val hasAffOnTimeShift: Boolean,
    /**
     * Indicate if start over available if user owns packageOnStartOver
     */
    val hasAffOnStartOver: Boolean
) : Parcelable, Comparable<Channel> {

    /**
     * Channels with the same serviceId compare as 0 even when equals is false, so sorted sets or
     * maps would keep only one of them.
     */
    override fun compareTo(other: Channel): Int = compareValues(serviceId, other.serviceId)

    /**
     * Only serviceId, title, isAccess, isNpvr and isTimeShift decide equality; number, images,
     * liveStreams and the other fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other == null || Channel::class.java != other::class.java) {
            false
        } else {
            other as Channel

            // TextUtils.equals treats two nulls as equal. Each later check runs only while all
            // earlier ones matched.
            var result = TextUtils.equals(serviceId, other.serviceId)
            if (result) result = TextUtils.equals(title, other.title)
            if (result) result = isAccess == other.isAccess
            if (result) result = isNpvr == other.isNpvr
            if (result) result = isTimeShift == other.isTimeShift
            result
        }
    }

    override fun hashCode(): Int = listOf(serviceId, title, isAccess, isNpvr, isTimeShift).hashCode()

    override fun describeContents(): Int = 0

    /**
     * Write order is the wire format. createFromParcel reads the same fields in the same order, so
     * a field added here must be added there at the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(id)
        writeString(epgId)
        writeString(serviceId)
        // Booleans travel as ints, 1 for true and 0 for false, and are read back with != 0.
        writeInt(if (isAccess) 1 else 0)
        writeInt(if (canCast) 1 else 0)
        writeInt(if (isUhd) 1 else 0)
        writeInt(if (isNpvr) 1 else 0)
        writeString(npvrId)
        writeInt(if (isAdult) 1 else 0)
        writeInt(if (isStartOver) 1 else 0)
        writeString(startOverId)
        writeInt(if (isTimeShift) 1 else 0)
        writeString(timeShiftId)
        writeInt(if (isSessionControlled) 1 else 0)
        writeInt(if (isStreamAvailable) 1 else 0)
        writeString(title)
        writeString(description)
        writeInt(number)
        writeStringList(categories)
        // The count prefix tells createImages how many LiveImage records follow. Each image writes
        // its fields inline rather than as a nested Parcelable.
        writeInt(images.size)
        images.forEach { it.writeToParcel(this, flags) }
        writeString(replayCatalogId)
        // Same count-then-items layout as images, read back by createStreams.
        writeInt(liveStreams.size)
        liveStreams.forEach { it.writeToParcel(this, flags) }
        writeInt(if (isFast) 1 else 0)
        writeString(regionCode)
        writeString(thirdPartyApplicationId)
        writeInt(if (hasAffOnNpvr) 1 else 0)
        writeInt(if (hasAffOnTimeShift) 1 else 0)
        writeInt(if (hasAffOnStartOver) 1 else 0)
        // Ends the run block with Unit so the expression matches the return type of writeToParcel.
        Unit
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<Channel> {
            override fun createFromParcel(parcel: Parcel): Channel = parcel.run {
                // Constructor arguments follow the exact order of writeToParcel. Positions matter
                // because most values are plain strings or ints.
                Channel(
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readInt() != 0,
                    readInt() != 0,
                    readInt() != 0,
                    readInt() != 0,
                    readString(),
                    readInt() != 0,
                    readInt() != 0,
                    readString(),
                    readInt() != 0,
                    readString(),
                    readInt() != 0,
                    readInt() != 0,
                    readString()!!,
                    readString(),
                    readInt(),
                    createStringArrayList()!!,
                    createImages(),
                    readString(),
                    createStreams(),
                    readInt() != 0,
                    readString(),
                    readString(),
                    readInt() != 0,
                    readInt() != 0,
                    readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Channel?> = arrayOfNulls(size)

            // Reads the size written before the images, then exactly that many records; a size of
            // 0 gives an empty list.
            private fun Parcel.createImages(): MutableList<LiveImage> {
                val imagesSize = readInt()
                val images = ArrayList<LiveImage>(imagesSize)
                for (i in 0 until imagesSize) {
                    images.add(LiveImage.CREATOR.createFromParcel(this))
                }
                return images
            }

            private fun Parcel.createStreams(): MutableList<LiveStream> {
                val streamsSize = readInt()
                val liveStreams = ArrayList<LiveStream>(streamsSize)
                for (i in 0 until streamsSize) {
                    liveStreams.add(LiveStream.CREATOR.createFromParcel(this))
                }
                return liveStreams
            }
        }
    }
}
