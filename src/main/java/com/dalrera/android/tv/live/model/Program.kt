/*
 * Holds one scheduled broadcast on a channel, with its time window in epoch milliseconds and
 * optional editorial and sports metadata, and carries it through Parcel. Identity rests on id,
 * channelEpgId and title, while sorting goes by title alone. Derived values such as displayTitle,
 * isAiring and isSportProgram are computed on each read, so they follow the current clock and
 * field values. writeToParcel and ProgramCreator.createFromParcel must handle the fields in the
 * same order and with the same encoding, because a Parcel carries no field names.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.refresh.AppContainer

class Program(
    val id: String,
    val channelEpgId: String,
    val startDateMs: Long,
    val endDateMs: Long,

    val title: String?,
    val genre: String?,
    val image: String?,
    val imageWithTitle: String?,
    val isPrimeTime1: Boolean,
    val isLive: Boolean,
    val nextBroadcastId: String?,
    val isRestartable: Boolean,
    val subTitle: String?,
    val plurimediaId: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val moralityLevel: Int?,
    val eventName: String?,
    val eventPlace: String?,
    val eventDate: String?,
    val championshipName: String?,
    val championshipRound: String?,
    val isMultiplexable: Boolean,
    val optaId: String?,
    val optaSdApiId: String?,
    val subGenre: String?
) : Parcelable, Comparable<Program> {

    override fun compareTo(other: Program): Int {
        // compareValues puts a null title before any non-null one and treats two null titles as
        // equal, so sorting programs orders them alphabetically by title, not by start time.
        return compareValues(title, other.title)
    }

    val displayTitle: String?
        get() {
            // For sports the more specific label wins: subTitle if non-empty, then eventName, then
            // title. TextUtils.isEmpty treats null and "" alike, so with championshipName "Cup",
            // subTitle "" and eventName "Final" the result is "Final".
            if (this.isSportProgram) {
                if (!TextUtils.isEmpty(this.subTitle)) return this.subTitle
                if (!TextUtils.isEmpty(this.eventName)) return this.eventName
            }
            return this.title
        }

    val idKey: String
        get() = AppContainer.buildIdKey(this.id)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class match means an instance of a subclass never equals a Program.
        // TextUtils.equals below treats two null titles as equal.
        if (other == null || Program::class.java != other.javaClass) return false
        other as Program
        if (TextUtils.equals(id, other.id)) {
            if (TextUtils.equals(title, other.title)) {
                return channelEpgId.equals(other.channelEpgId)
            }
            return false
        }
        return false
    }

    /**
     * Standard 31-multiplier fold over id, channelEpgId and title, the fields equals uses. A null
     * title adds 0.
     */
    override fun hashCode(): Int {
        var i = id.hashCode()
        i = i * 31 + channelEpgId.hashCode()
        i = i * 31 + (title?.hashCode() ?: 0)
        return i
    }

    /**
     * Duration of the program
     */
    val durationMs: Long
        get() = AppContainer.getDurationMs(startDateMs, endDateMs)

    /**
     * Program broadcasting progress
     */
    val progress: Float
        get() = AppContainer.getProgress(startDateMs, endDateMs)

    /**
     * Tells if the program is broadcasting live
     *
     * @return true if it is, false otherwise
     */
    val isAiring: Boolean
        get() {
            // The window is half-open. With startDateMs 1000 and endDateMs 2000, the program is
            // airing at 1000 and at 1999 but not at 2000, so two back-to-back programs never both
            // report airing.
            val currentTimeMillis = System.currentTimeMillis()
            return startDateMs <= currentTimeMillis && currentTimeMillis < endDateMs
        }

    /**
     * Returns true if the genre is a sport genre or a championship is set
     *
     * @return true if it is a sports program, false otherwise
     */
    val isSportProgram: Boolean
        get() {
            // Either test alone is enough to mark the program as sport. isNullOrEmpty makes a null
            // or "" championshipName count as absent.
            return AppContainer.isSportGenre(this.genre) || !this.championshipName.isNullOrEmpty()
        }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "Program(id=$id, channelEpgId=$channelEpgId, startDateMs=$startDateMs, endDateMs=$endDateMs, title=$title, genre=$genre, image=$image, imageWithTitle=$imageWithTitle, isPrimeTime1=$isPrimeTime1, isLive=$isLive, nextBroadcastId=$nextBroadcastId, isRestartable=$isRestartable, subTitle=$subTitle, plurimediaId=$plurimediaId, seasonNumber=$seasonNumber, episodeNumber=$episodeNumber, moralityLevel=$moralityLevel, eventName=$eventName, eventPlace=$eventPlace, eventDate=$eventDate, championshipName=$championshipName, championshipRound=$championshipRound, isMultiplexable=$isMultiplexable, optaId=$optaId, optaSdApiId=$optaSdApiId, subGenre=$subGenre)"
    }

    /**
     * The sequence of writes is the Parcel format, and ProgramCreator reads in exactly this
     * sequence, so adding, removing or reordering a field here must be mirrored there. Booleans
     * are written as the ints 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.channelEpgId)
        dest.writeLong(this.startDateMs)
        dest.writeLong(this.endDateMs)
        dest.writeString(this.title)
        dest.writeString(this.genre)
        dest.writeString(this.image)
        dest.writeString(this.imageWithTitle)
        dest.writeInt(if (this.isPrimeTime1) 1 else 0)
        dest.writeInt(if (this.isLive) 1 else 0)
        dest.writeString(this.nextBroadcastId)
        dest.writeInt(if (this.isRestartable) 1 else 0)
        dest.writeString(this.subTitle)
        dest.writeString(this.plurimediaId)
        // Nullable Ints use a presence flag: seasonNumber 3 writes 1 then 3, while null writes
        // only 0. The reader checks the flag before reading a value, which keeps every later field
        // aligned.
        if (this.seasonNumber == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.seasonNumber)
        }
        if (this.episodeNumber == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.episodeNumber)
        }
        if (this.moralityLevel == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.moralityLevel)
        }
        dest.writeString(this.eventName)
        dest.writeString(this.eventPlace)
        dest.writeString(this.eventDate)
        dest.writeString(this.championshipName)
        dest.writeString(this.championshipRound)
        dest.writeInt(if (this.isMultiplexable) 1 else 0)
        dest.writeString(this.optaId)
        dest.writeString(this.optaSdApiId)
        dest.writeString(this.subGenre)
    }

    /**
     * Kotlin evaluates constructor arguments left to right, so each read lands on the parameter
     * written at the same position. The !! on id and channelEpgId throws NullPointerException if
     * either string comes back null.
     */
    class ProgramCreator : Parcelable.Creator<Program> {
        override fun createFromParcel(source: Parcel): Program {
            return Program(
                source.readString()!!,
                source.readString()!!,
                source.readLong(),
                source.readLong(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt() != 0,
                source.readInt() != 0,
                source.readString(),
                source.readInt() != 0,
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt() != 0,
                source.readString(),
                source.readString(),
                source.readString()
            )
        }
        override fun newArray(size: Int): Array<Program?> =  arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Program> = ProgramCreator()

    }
}
