/*
 * MediaInfo groups lists of pictos, languages and subtitles with one definition value. It uses
 * value-based equality and can be passed through a Parcel. Pictos and the definition are not
 * parceled as objects. Each is written as its name string and rebuilt with valueOf, so every
 * written name must still resolve when it is read. The creator reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable
import app.content.Definition
import app.content.Picto

class MediaInfo constructor(
        private val pictos: List<Picto>,
        private val languages: List<String>,
        private val subtitles: List<String>,
        private val definition: Definition
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MediaInfo> = MediaInfoCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaInfo) return false
        if (pictos != other.pictos) return false
        if (languages != other.languages) return false
        if (subtitles != other.subtitles) return false
        if (definition != other.definition) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds the four field hashes in equals order: ((pictos*31 + languages)*31 + subtitles)*31
        // + definition.
        val ii = pictos.hashCode() * 31 + languages.hashCode()
        return ((ii * 31) + subtitles.hashCode()) * 31 + definition.hashCode()
    }

    override fun toString(): String =
            "MediaInfo(pictos=$pictos, languages=$languages, subtitles=$subtitles, definition=$definition)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The picto count goes first so the reader knows how many name strings follow. The two
        // string lists store their own lengths through writeStringList.
        dest.writeInt(pictos.size)
        for (i in pictos) {
            dest.writeString(i.name)
        }
        dest.writeStringList(languages)
        dest.writeStringList(subtitles)
        dest.writeString(definition.name)
    }

    class MediaInfoCreator : Parcelable.Creator<MediaInfo> {
        /**
         * Array(n) calls its initializer once per index, in order, so the picto names are read one
         * after another. A count of 0 gives an empty list. Both string lists use !!, which throws
         * if the parcel held a null list.
         */
        override fun createFromParcel(parcel: Parcel): MediaInfo =
                MediaInfo(

                        pictos = (Array(parcel.readInt()) { Picto.valueOf(parcel.readString()!!) }).toList(),
                        languages = parcel.createStringArrayList()!!,
                        subtitles = parcel.createStringArrayList()!!,
                        definition = Definition.valueOf(parcel.readString()!!)
                )

        override fun newArray(size: Int): Array<MediaInfo?> =
                arrayOfNulls(size)
    }
}
