/*
 * Content is the full description of a content item and moves between Android components as a
 * Parcelable. writeToParcel writes every field in declaration order, and CREATOR.createFromParcel
 * must read them in exactly that order, because the parcel is a flat stream with no field names.
 * Nullable enums and numbers use a leading 0 or 1 flag, nullable strings rely on Parcel's own null
 * handling, and lists of images and streams are written as a count followed by each element's own
 * parcel form. Adding or reordering a field therefore needs matching edits on both sides.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable
import app.content.ContentType
import app.content.Universe

/**
 * Gen8 content description.
 */
data class Content(
    val id: String,
    val title: String,
    val universe: Universe?,
    val context: ContentType?,
    val type: String?,
    val images: List<Image>,
    val action: Action?,
    val preferredImageRatio: String?,
    val storeId: String?,
    val channelId: String?,
    val beginDate: Long?,
    val watchingOffset: Long?,
    val language: String?,
    val duration: Long?,
    val shortDescription: String?,
    val longDescription: String?,
    val diffusionDate: Long?,
    val genres: List<String>,
    val seriesTitle: String?,
    val seasonTitle: String?,
    val seriesId: String?,
    val seasonId: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val natures: List<String>,
    val trailers: List<Gen8Stream>,
    val accroche: String?,
    val availabilityEndDate: Long?,
    val bonusStreams: List<Gen8Stream>,
    val collectionType: String?,
    val groupId: String?,
    val seasonCollectionType: String?,
    val parentalRating: Int?,
    val isPromotion: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        // Universe is written by enum name behind a presence flag; createFromParcel turns it back
        // with valueOf, which throws if the name is not one of its constants.
        if (universe == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(universe.name)
        }
        if (context == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(context.name)
        }
        parcel.writeString(type)
        // The images are counted first, so the reader knows where the list ends and where the next
        // field, action, begins.
        parcel.writeInt(images.size)
        images.forEach { image ->
            image.writeToParcel(parcel, flags)
        }
        // writeParcelable records the action's class along with its data, or a null marker, so the
        // reader needs a class loader that can find Action.
        parcel.writeParcelable(action, flags)
        parcel.writeString(preferredImageRatio)
        parcel.writeString(storeId)
        parcel.writeString(channelId)
        // Nullable longs follow the flag pattern: a beginDate of 1000 writes int 1 then long 1000,
        // while null writes only int 0 and no long.
        if (beginDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(beginDate)
        }
        if (watchingOffset == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(watchingOffset)
        }
        parcel.writeString(language)
        if (duration == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(duration)
        }
        parcel.writeString(shortDescription)
        parcel.writeString(longDescription)
        if (diffusionDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(diffusionDate)
        }
        // writeStringList writes the size and then each string; since genres is non-null,
        // createStringArrayList returns a list and the !! on that read holds.
        parcel.writeStringList(genres)
        parcel.writeString(seriesTitle)
        parcel.writeString(seasonTitle)
        parcel.writeString(seriesId)
        parcel.writeString(seasonId)
        if (seasonNumber == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(seasonNumber)
        }
        if (episodeNumber == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(episodeNumber)
        }
        parcel.writeStringList(natures)
        // Trailers
        parcel.writeInt(trailers.size) // size
        // Each trailer writes its drm, format and url strings, and the reader loops trailersCount
        // times calling Gen8Stream.createFromParcel.
        trailers.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(accroche)
        if (availabilityEndDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(availabilityEndDate)
        }
        // Bonus video streams
        parcel.writeInt(bonusStreams.size) // size
        bonusStreams.forEach { stream ->
            stream.writeToParcel(parcel, flags)
        }

        parcel.writeString(this.collectionType)
        parcel.writeString(this.groupId)
        parcel.writeString(this.seasonCollectionType)
        if (parentalRating == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(parentalRating)
        }
        // The boolean is stored as an int, 1 for true and 0 for false, and is read back as true
        // for any non-zero value.
        parcel.writeInt(if (isPromotion) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Content> {
        /**
         * Every read mirrors a write in writeToParcel; reading one field too many or too few
         * shifts all later fields, so values land in the wrong properties or a read fails.
         */
        override fun createFromParcel(parcel: Parcel): Content {
            val id = parcel.readString()!!
            val title = parcel.readString()!!
            // The int read here is the presence flag, not data; the enum name is read only when
            // the flag is non-zero.
            val universe: Universe? = if (parcel.readInt() == 0) {
                null
            } else {
                Universe.valueOf(parcel.readString()!!)
            }
            val context: ContentType? = if (parcel.readInt() == 0) {
                null
            } else {
                ContentType.valueOf(parcel.readString()!!)
            }
            val type = parcel.readString()
            val imagesCount = parcel.readInt()
            val images = arrayListOf<Image>()
            for (i in (0 until imagesCount)) {
                images.add(Image.CREATOR.createFromParcel(parcel))
            }
            // The class loader of Content is passed so Parcel can load the Action class named in
            // the parcel.
            val action: Action? = parcel.readParcelable(Content::class.java.classLoader)
            val preferredImageRatio = parcel.readString()
            val storeId = parcel.readString()
            val channelId = parcel.readString()
            var beginDate: Long? = null
            if (parcel.readInt() != 0) {
                beginDate = parcel.readLong()
            }
            var watchingOffset: Long? = null
            if (parcel.readInt() != 0) {
                watchingOffset = parcel.readLong()
            }
            val language = parcel.readString()
            var duration: Long? = null
            if (parcel.readInt() != 0) {
                duration = parcel.readLong()
            }
            val shortDescription = parcel.readString()
            val longDescription = parcel.readString()
            var diffusionDate: Long? = null
            if (parcel.readInt() != 0) {
                diffusionDate = parcel.readLong()
            }
            val genres = parcel.createStringArrayList()!!
            val seriesTitle = parcel.readString()
            val seasonTitle = parcel.readString()
            val seriesId = parcel.readString()
            val seasonId = parcel.readString()
            var seasonNumber: Int? = null
            if (parcel.readInt() != 0) {
                seasonNumber = parcel.readInt()
            }
            var episodeNumber: Int? = null
            if (parcel.readInt() != 0) {
                episodeNumber = parcel.readInt()
            }
            val natures = parcel.createStringArrayList()!!
            // Trailers
            val trailersCount = parcel.readInt()
            val trailers = arrayListOf<Gen8Stream>()
            for (i in (0 until trailersCount)) {
                trailers.add(Gen8Stream.createFromParcel(parcel))
            }
            val accroche = parcel.readString()
            var availabilityEndDate: Long? = null
            if (parcel.readInt() != 0) {
                availabilityEndDate = parcel.readLong()
            }
            // Bonus video streams
            val bonusStreamsCount: Int = parcel.readInt()
            val bonusStreams: ArrayList<Gen8Stream> = arrayListOf()
            for (i: Int in (0 until bonusStreamsCount)) {
                bonusStreams.add(Gen8Stream.createFromParcel(parcel))
            }

            val collectionType = parcel.readString()
            val groupId = parcel.readString()
            val seasonCollectionType = parcel.readString()
            var parentalRating: Int? = null
            if (parcel.readInt() != 0) {
                parentalRating = parcel.readInt()
            }
            // The value is kept locally as isPromo and passed by position, so its place in the
            // argument list below must match the constructor's declaration order.
            val isPromo = parcel.readInt() != 0

            // The arguments are positional and several share a type (many String? and Long?), so
            // swapping two of them still compiles but puts values into the wrong fields.
            return Content(
                id, title, universe, context, type, images, action,
                preferredImageRatio, storeId, channelId, beginDate, watchingOffset,
                language, duration, shortDescription, longDescription, diffusionDate,
                genres, seriesTitle, seasonTitle, seriesId, seasonId, seasonNumber,
                episodeNumber, natures, trailers, accroche, availabilityEndDate, bonusStreams,
                collectionType, groupId, seasonCollectionType, parentalRating, isPromo
            )
        }

        override fun newArray(size: Int): Array<Content?> {
            return arrayOfNulls(size)
        }
    }
}
