/*
 * Bundles a list of LiveStream values with a startTs/endTs pair and carries them through Parcel,
 * using the same layout as RestartStreams: a count, the streams inline, then the two timestamps.
 * Equality and hashing cover the list and both timestamps.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

class TimeShiftStreams(
    val streams: List<LiveStream>,
    val startTs: Long,
    val endTs: Long
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because of the is check, a RestartStreams holding identical fields is still never equal
        // to a TimeShiftStreams.
        if (other !is TimeShiftStreams) return false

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
        return "TimeShiftStreams(streams=$streams, startTs=$startTs, endTs=$endTs)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each stream writes its own fields straight into dest after the count, so the layout of
        // this Parcel depends on LiveStream's writer and creator agreeing.
        dest.writeInt(this.streams.size)
        for (i in 0 until this.streams.size) {
            val s = this.streams[i]
            s.writeToParcel(dest, flags)
        }
        dest.writeLong(this.startTs)
        dest.writeLong(this.endTs)
    }

    class TimeShiftStreamsCreator : Parcelable.Creator<TimeShiftStreams> {
        override fun createFromParcel(source: Parcel): TimeShiftStreams {
            val streamsSize = source.readInt()
            val streams = ArrayList<LiveStream>(streamsSize)
            for (i in 0 until streamsSize) {
                streams.add(LiveStream.CREATOR.createFromParcel(source))
            }
            // Arguments are evaluated left to right, so the first readLong becomes startTs and the
            // second becomes endTs, matching the write order.
            return TimeShiftStreams(
                streams,
                source.readLong(),
                source.readLong()
            )
        }

        override fun newArray(size: Int): Array<TimeShiftStreams?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimeShiftStreams> = TimeShiftStreamsCreator()
    }
}
