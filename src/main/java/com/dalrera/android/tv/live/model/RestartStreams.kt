/*
 * Bundles a list of LiveStream values with a startTs/endTs pair and carries them through Parcel.
 * Equality and hashing cover all three fields. In the Parcel format, a stream count comes first,
 * then the streams inline, then the two timestamps.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

class RestartStreams(
    val streams: List<LiveStream>,
    val startTs: Long,
    val endTs: Long
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RestartStreams) return false

        // List equality compares element by element in order, so the same streams in a different
        // order make two objects unequal.
        if (streams != other.streams) return false
        if (startTs != other.startTs) return false
        if (endTs != other.endTs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = streams.hashCode()
        result = 31 * result + startTs.hashCode()
        result = 31 * result + endTs.hashCode()
        return result
    }

    override fun toString(): String {
        return "RestartStreams(streams=$streams, startTs=$startTs, endTs=$endTs)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count lets the reader know how many LiveStream records to consume.
        // LiveStream.CREATOR must read back exactly what LiveStream.writeToParcel writes, or
        // startTs and endTs are read from the wrong position.
        dest.writeInt(this.streams.size)
        for (i in 0 until this.streams.size) {
            val s = this.streams[i]
            s.writeToParcel(dest, flags)
        }
        dest.writeLong(this.startTs)
        dest.writeLong(this.endTs)
    }

    class RestartStreamsCreator : Parcelable.Creator<RestartStreams> {
        override fun createFromParcel(source: Parcel): RestartStreams {
            // An empty list writes only 0 and reads back as an empty ArrayList, with no passes
            // through the loop.
            val streamsSize = source.readInt()
            val streams = ArrayList<LiveStream>(streamsSize)
            for (i in 0 until streamsSize) {
                streams.add(LiveStream.CREATOR.createFromParcel(source))
            }
            return RestartStreams(
                streams,
                source.readLong(),
                source.readLong()
            )
        }

        override fun newArray(size: Int): Array<RestartStreams?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RestartStreams> = RestartStreamsCreator()
    }
}
