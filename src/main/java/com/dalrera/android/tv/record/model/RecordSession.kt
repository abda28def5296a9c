/*
 * Immutable holder for a recording id, an optional session id and its record streams that can pass
 * through an Android Parcel. writeToParcel writes the two strings, then the stream count, then
 * each stream. RecordSessionCreator reads them back in exactly that order, so both sides must
 * change together.
 */
package com.dalrera.android.tv.record.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A model class that represents a Record Sessionitem
 *
 */
data class RecordSession(
    private val recordingId: String,
    private val sessionId: String?,
    private val recordStreams: List<RecordStream>
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordSession> = RecordSessionCreator()

    }

    /**
     * Record stream
     */
    fun getRecordStreams(): List<RecordStream> {
        return recordStreams
    }

    /**
     * Recording identifier
     */
    fun getRecordingId(): String {
        return recordingId
    }

    /**
     * Session identifier
     */
    fun getSessionId(): String? {
        return sessionId
    }

    /**
     * @hide
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * @hide
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(recordingId)
        parcel.writeString(sessionId)
        // The count written first tells the creator how many streams to read; an empty list writes
        // 0 and nothing after it.
        parcel.writeInt(recordStreams.size)
        recordStreams.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    /**
     * @hide
     */
    class RecordSessionCreator : Parcelable.Creator<RecordSession> {
        override fun createFromParcel(parcel: Parcel): RecordSession {
            val recordingId = parcel.readString()!!
            val sessionId = parcel.readString()

            val streamsSize = parcel.readInt()
            val streams = ArrayList<RecordStream>(streamsSize)
            // Each stream is read with RecordStream.CREATOR, which must consume exactly what
            // RecordStream.writeToParcel wrote.
            for (i in 0 until streamsSize) {
                streams.add(
                    RecordStream.CREATOR.createFromParcel(
                        parcel
                    )
                )
            }

            return RecordSession(
                recordingId,
                sessionId,
                streams
            )
        }

        override fun newArray(size: Int): Array<RecordSession?> {
            return arrayOfNulls(size)
        }
    }
}
