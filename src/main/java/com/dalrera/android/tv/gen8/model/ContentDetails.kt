/*
 * Holds the full set of fields describing one catalogue item, such as a movie, episode, series,
 * season, pack or live event, and carries it between Android components as a Parcelable. The type
 * checks are derived from the private type string, compared without regard to case. equals,
 * hashCode and toString are written out by hand over every constructor property. writeToParcel and
 * CREATOR.createFromParcel form a matched pair: the reader must consume values in exactly the
 * order and shape the writer produced them, so any field that is added, removed or reordered has
 * to change in both places.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable
import org.slf4j.LoggerFactory
import app.content.ContentType
import app.content.Universe

/**
 * Every property is read-only except context, which is a var. Because context takes part in equals
 * and hashCode, reassigning it while the instance is a key in a hash-based set or map means that
 * lookup will no longer find it. List properties are non-null and may be empty. Nullable scalars
 * use null for an absent value, and the parcel format keeps that null.
 */
class ContentDetails(
        val id: String,
        val universe: Universe,
        val storeId: String?,
        val groupId: String?,
        val publicId: String?,
        private val productLiveId: String?,
        var context: ContentType?,
        private val type: String?,
        val title: String?,
        val subtitle: String?,
        val description: String?,
        val parentalRating: Int?,
        private val ratings: Int?,
        val duration: Int?,
        val genres: List<String>,
        val images: List<Image>,
        val seriesId: String?,
        val seasonId: String?,
        val seasonNumber: Int?,
        val episodeNumber: Int?,

        // Children (season|serie/episode)
        val seasons: List<Season>,

        // Details
        val casting: List<Casting>,
        val releaseDate: String?,
        private val year: String?,
        val trailers: List<Gen8Stream>,
        private val episodeCount: Int?,
        private val seasonCount: Int?,

        // Live
        val eventName: String?,
        private val eventDate: String?,
        private val eventPlace: String?,
        val championShipName: String?,
        val championShipRound: String?,
        private val programType: String?,

        // Critical media review
        val criticalDescription: String?,

        private val countries: List<String>,
        private val diffusionDate: Long?,
        private val natures: List<String>,
        private val tags: List<String>,

        // Series
        val seriesTitle: String?,
        private val seasonTitle: String?,

        // Available
        private val availabilityBeginDate: Long?,
        private val availabilityEndDate: Long?,

        // Bonus
        private val bonusStreams: List<Gen8Stream>,
        private val bonusParentId: String?,
        private val bonusParentTitle: String?,

        // Collection Type
        private val collectionType: String?,
        private val seasonCollectionType: String?,

        // notations
        val notations: List<Notation>,
        val packIds: List<String>,

        // mediaInfo
        private val mediaInfo: MediaInfo?
) : Parcelable {

    // Matches type without regard to case, so "movie" or "MOVIE" also count, and a null type makes
    // this and each sibling check return false. Since the literals differ, at most one of isMovie,
    // isEpisode, isSerie, isSeason and isPack is true for a given instance.
    val isMovie: Boolean
        get() = "Movie".equals(type, true)

    val isEpisode: Boolean
        get() = "Episode".equals(type, true)

    val isSerie: Boolean
        get() = "Serie".equals(type, true)

    val isSeason: Boolean
        get() = "Season".equals(type, true)

    val isPack: Boolean
        get() = "Pack".equals(type, true)

    // True when packIds has at least one element; the entries themselves are not inspected.
    val hasPackIds: Boolean
        get() = packIds.isNotEmpty()

    // Zero tells the framework that the written parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Structural equality over every constructor property in declaration order, private ones
    // included, so two instances that differ only in ratings are unequal. Lists compare element by
    // element in order, using each element's own equals, so [a, b] and [b, a] differ. The identity
    // check returns early when both references are the same object.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentDetails) return false

        if (id != other.id) return false
        if (universe != other.universe) return false
        if (storeId != other.storeId) return false
        if (groupId != other.groupId) return false
        if (publicId != other.publicId) return false
        if (productLiveId != other.productLiveId) return false
        if (context != other.context) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (description != other.description) return false
        if (parentalRating != other.parentalRating) return false
        if (ratings != other.ratings) return false
        if (duration != other.duration) return false
        if (genres != other.genres) return false
        if (images != other.images) return false
        if (seriesId != other.seriesId) return false
        if (seasonId != other.seasonId) return false
        if (seasonNumber != other.seasonNumber) return false
        if (episodeNumber != other.episodeNumber) return false
        if (seasons != other.seasons) return false
        if (casting != other.casting) return false
        if (releaseDate != other.releaseDate) return false
        if (year != other.year) return false
        if (trailers != other.trailers) return false
        if (episodeCount != other.episodeCount) return false
        if (seasonCount != other.seasonCount) return false
        if (eventName != other.eventName) return false
        if (eventDate != other.eventDate) return false
        if (eventPlace != other.eventPlace) return false
        if (championShipName != other.championShipName) return false
        if (championShipRound != other.championShipRound) return false
        if (programType != other.programType) return false
        if (criticalDescription != other.criticalDescription) return false
        if (countries != other.countries) return false
        if (diffusionDate != other.diffusionDate) return false
        if (natures != other.natures) return false
        if (tags != other.tags) return false
        if (seriesTitle != other.seriesTitle) return false
        if (seasonTitle != other.seasonTitle) return false
        if (availabilityBeginDate != other.availabilityBeginDate) return false
        if (availabilityEndDate != other.availabilityEndDate) return false
        if (bonusStreams != other.bonusStreams) return false
        if (bonusParentId != other.bonusParentId) return false
        if (bonusParentTitle != other.bonusParentTitle) return false
        if (collectionType != other.collectionType) return false
        if (seasonCollectionType != other.seasonCollectionType) return false
        if (notations != other.notations) return false
        if (packIds != other.packIds) return false
        if (mediaInfo != other.mediaInfo) return false

        return true
    }

    // Keeps the equals contract by folding the same properties in the same order. Each step
    // multiplies the running value by 31 and adds the next property's hash, using 0 for null.
    // Starting from h(id), after universe the value is 31*h(id)+h(universe), and the next step
    // gives 31 times that plus h(storeId), or 0 when storeId is null. Int arithmetic wraps
    // silently on overflow. Any property added to equals must also be folded in here.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + universe.hashCode()
        result = 31 * result + (storeId?.hashCode() ?: 0)
        result = 31 * result + (groupId?.hashCode() ?: 0)
        result = 31 * result + (publicId?.hashCode() ?: 0)
        result = 31 * result + (productLiveId?.hashCode() ?: 0)
        result = 31 * result + (context?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (parentalRating?.hashCode() ?: 0)
        result = 31 * result + (ratings?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + genres.hashCode()
        result = 31 * result + images.hashCode()
        result = 31 * result + (seriesId?.hashCode() ?: 0)
        result = 31 * result + (seasonId?.hashCode() ?: 0)
        result = 31 * result + (seasonNumber?.hashCode() ?: 0)
        result = 31 * result + (episodeNumber?.hashCode() ?: 0)
        result = 31 * result + seasons.hashCode()
        result = 31 * result + casting.hashCode()
        result = 31 * result + (releaseDate?.hashCode() ?: 0)
        result = 31 * result + (year?.hashCode() ?: 0)
        result = 31 * result + trailers.hashCode()
        result = 31 * result + (episodeCount?.hashCode() ?: 0)
        result = 31 * result + (seasonCount?.hashCode() ?: 0)
        result = 31 * result + (eventName?.hashCode() ?: 0)
        result = 31 * result + (eventDate?.hashCode() ?: 0)
        result = 31 * result + (eventPlace?.hashCode() ?: 0)
        result = 31 * result + (championShipName?.hashCode() ?: 0)
        result = 31 * result + (championShipRound?.hashCode() ?: 0)
        result = 31 * result + (programType?.hashCode() ?: 0)
        result = 31 * result + (criticalDescription?.hashCode() ?: 0)
        result = 31 * result + countries.hashCode()
        result = 31 * result + (diffusionDate?.hashCode() ?: 0)
        result = 31 * result + natures.hashCode()
        result = 31 * result + tags.hashCode()
        result = 31 * result + (seriesTitle?.hashCode() ?: 0)
        result = 31 * result + (seasonTitle?.hashCode() ?: 0)
        result = 31 * result + (availabilityBeginDate?.hashCode() ?: 0)
        result = 31 * result + (availabilityEndDate?.hashCode() ?: 0)
        result = 31 * result + bonusStreams.hashCode()
        result = 31 * result + (bonusParentId?.hashCode() ?: 0)
        result = 31 * result + (bonusParentTitle?.hashCode() ?: 0)
        result = 31 * result + (collectionType?.hashCode() ?: 0)
        result = 31 * result + (seasonCollectionType?.hashCode() ?: 0)
        result = 31 * result + notations.hashCode()
        result = 31 * result + packIds.hashCode()
        result = 31 * result + (mediaInfo?.hashCode() ?: 0)
        return result
    }

    // Prints every property, private ones included. The string template renders null as "null" and
    // lists in their own toString form, so the output can be long because description and the
    // nested lists are printed in full.
    override fun toString(): String {
        return "ContentDetails(id=$id, universe=$universe, storeId=$storeId, groupId=$groupId, publicId=$publicId, productLiveId=$productLiveId, context=$context, type=$type, title=$title, subtitle=$subtitle, description=$description, parentalRating=$parentalRating, ratings=$ratings, duration=$duration, genres=$genres, images=$images, seriesId=$seriesId, seasonId=$seasonId, seasonNumber=$seasonNumber, episodeNumber=$episodeNumber, seasons=$seasons, casting=$casting, releaseDate=$releaseDate, year=$year, trailers=$trailers, episodeCount=$episodeCount, seasonCount=$seasonCount, eventName=$eventName, eventDate=$eventDate, eventPlace=$eventPlace, championShipName=$championShipName, championShipRound=$championShipRound, programType=$programType, criticalDescription=$criticalDescription, countries=$countries, diffusionDate=$diffusionDate, natures=$natures, tags=$tags, seriesTitle=$seriesTitle, seasonTitle=$seasonTitle, availabilityBeginDate=$availabilityBeginDate, availabilityEndDate=$availabilityEndDate, bonusStreams=$bonusStreams, bonusParentId=$bonusParentId, bonusParentTitle=$bonusParentTitle, collectionType=$collectionType, seasonCollectionType=$seasonCollectionType, notations=$notations, packIds=$packIds, mediaInfo=$mediaInfo)"
    }

    // Writes the fields in constructor order. Strings go straight through writeString, which also
    // encodes null. Nullable Int, Long and object values use a presence flag: 1 followed by the
    // value, or 0 alone. A duration of 90 becomes the ints 1, 90, and a null duration becomes just
    // 0. Lists of nested Parcelables are written as a count followed by each element's own record,
    // and string lists go through writeStringList.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // Only the name is stored, and createFromParcel rebuilds the value from it with
        // Universe.valueOf, so the name written here must be one that valueOf accepts.
        dest.writeString(universe.name)
        dest.writeString(storeId)
        dest.writeString(groupId)
        dest.writeString(publicId)
        dest.writeString(productLiveId)
        // Uses the same presence flag as the numbers below, but the value after it is the name
        // string, which the reader turns back into a value with ContentType.valueOf.
        context?.let {
            dest.writeInt(1)
            dest.writeString(it.name)
        } ?: dest.writeInt(0)
        dest.writeString(type)
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeString(description)
        // Inside let the smart-cast property is written rather than it; both hold the same
        // non-null Int at this point.
        parentalRating?.let {
            dest.writeInt(1)
            dest.writeInt(parentalRating)
        }
                ?: dest.writeInt(0)
        ratings?.let {
            dest.writeInt(1)
            dest.writeInt(ratings)
        }
                ?: dest.writeInt(0)
        duration?.let {
            dest.writeInt(1)
            dest.writeInt(duration)
        }
                ?: dest.writeInt(0)
        dest.writeStringList(genres)
        // The count comes first so the reader knows how many Image records follow. With 2 images
        // the parcel holds 2 and then two Image records back to back; an empty list writes only 0.
        dest.writeInt(images.size)
        for (image in images) {
            image.writeToParcel(dest, flags)
        }
        dest.writeString(seriesId)
        dest.writeString(seasonId)
        seasonNumber?.let {
            dest.writeInt(1)
            dest.writeInt(seasonNumber)
        }
                ?: dest.writeInt(0)
        episodeNumber?.let {
            dest.writeInt(1)
            dest.writeInt(episodeNumber)
        }
                ?: dest.writeInt(0)
        // Number of child Season records. The reader stores this count in a local named
        // seasonCount, which is separate from the nullable seasonCount field written further down.
        dest.writeInt(seasons.size)
        for (season in seasons) {
            season.writeToParcel(dest, flags)
        }
        dest.writeInt(casting.size)
        for (casting in casting) {
            casting.writeToParcel(dest, flags)
        }
        dest.writeString(releaseDate)
        dest.writeString(year)
        dest.writeInt(trailers.size)
        for (trailer in trailers) {
            trailer.writeToParcel(dest, flags)
        }
        // episodeCount and seasonCount are nullable totals, distinct from the seasons list size
        // written above.
        episodeCount?.let {
            dest.writeInt(1)
            dest.writeInt(episodeCount)
        }
                ?: dest.writeInt(0)
        seasonCount?.let {
            dest.writeInt(1)
            dest.writeInt(seasonCount)
        }
                ?: dest.writeInt(0)
        dest.writeString(eventName)
        dest.writeString(eventDate)
        dest.writeString(eventPlace)
        dest.writeString(championShipName)
        dest.writeString(championShipRound)
        dest.writeString(programType)
        dest.writeString(criticalDescription)
        dest.writeStringList(countries)
        // This value is stored as a Long after its flag, so the reader must use readInt for the
        // flag and readLong for the value; the two availability dates follow the same rule.
        diffusionDate?.let {
            dest.writeInt(1)
            dest.writeLong(diffusionDate)
        }
                ?: dest.writeInt(0)
        dest.writeStringList(natures)
        dest.writeStringList(tags)
        dest.writeString(seriesTitle)
        dest.writeString(seasonTitle)
        availabilityBeginDate?.let {
            dest.writeInt(1)
            dest.writeLong(availabilityBeginDate)
        }
                ?: dest.writeInt(0)
        availabilityEndDate?.let {
            dest.writeInt(1)
            dest.writeLong(availabilityEndDate)
        }
                ?: dest.writeInt(0)

        // Bonus streams use the same count-plus-records layout as trailers, with Gen8Stream
        // records.
        dest.writeInt(bonusStreams.size)
        for (stream in bonusStreams) {
            stream.writeToParcel(dest, flags)
        }
        dest.writeString(bonusParentId)
        dest.writeString(bonusParentTitle)
        dest.writeString(collectionType)
        dest.writeString(seasonCollectionType)
        // Notations follow the same count-plus-records layout; the loop variable's name has no
        // effect on the format.
        dest.writeInt(notations.size)
        for (rating in notations) {
            rating.writeToParcel(dest, flags)
        }
        // packIds is written as a string list, and the reader's createStringArrayList returns a
        // non-null list, which the !! in the constructor call relies on.
        dest.writeStringList(packIds)
        // The last value in the parcel is a flag followed by the MediaInfo record, or 0 alone. Any
        // field added at the end has to be read after mediaInfo as well.
        mediaInfo?.let {
            dest.writeInt(1)
            mediaInfo.writeToParcel(dest, flags)
        }
                ?: dest.writeInt(0)

    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(ContentDetails::class.java)

        private const val PROGRAM_ID_PREFIX = "EpgRefDiffusion::"

        @JvmField
        val CREATOR: Parcelable.Creator<ContentDetails> = object : Parcelable.Creator<ContentDetails> {
            // Rebuilds an instance by reading the parcel strictly in writeToParcel order. Each
            // flag is read with readInt. A 0 yields null and leaves the next slot unread;
            // otherwise the next readInt or readLong holds the value. Non-null fields such as id
            // and the string lists are unwrapped with !!, so a parcel that was not written by
            // writeToParcel, or one cut short, can end this read with an exception.
            override fun createFromParcel(p: Parcel): ContentDetails {

                val id = p.readString()
                // Reads back the name written from universe.name; the !! assumes that string is
                // present.
                val universe = Universe.valueOf(p.readString()!!)
                // The first of these two strings is the one written from storeId, yet it lands in
                // a local named groupId, and the second lands in storeId. The constructor call
                // then passes groupId to storeId and storeId to groupId, so each value ends up in
                // its own field. Renaming or reordering only one of these places would swap the
                // two IDs.
                val groupId = p.readString()
                val storeId = p.readString()
                val publicId = p.readString()
                val productLiveId = p.readString()
                // A flag of 0 means context was null; otherwise the next string is the name passed
                // to ContentType.valueOf.
                val context = if (p.readInt() == 0) null else ContentType.valueOf(p.readString()!!)
                val type = p.readString()
                val title = p.readString()
                val subtitle = p.readString()
                val description = p.readString()
                // Each of these three lines reads a flag and, only when it is non-zero, the Int
                // value after it. Reading the value unconditionally would shift every later field
                // out of position.
                val parentalRating = if (p.readInt() == 0) null else p.readInt()
                val ratings = if (p.readInt() == 0) null else p.readInt()
                val duration = if (p.readInt() == 0) null else p.readInt()
                // Pairs with writeStringList on the write side; a list that was written empty
                // comes back empty, not null.
                val genres = p.createStringArrayList()
                // The ArrayList is sized from the written count, and the loop reads exactly that
                // many Image records, stopping where seriesId begins.
                val imageCount = p.readInt()
                val images = ArrayList<Image>(imageCount)
                for (i in 0 until imageCount) {
                    images.add(Image.CREATOR.createFromParcel(p))
                }
                val seriesId = p.readString()
                val seasonId = p.readString()
                val seasonNumber = if (p.readInt() == 0) null else p.readInt()
                val episodeNumber = if (p.readInt() == 0) null else p.readInt()
                // This local holds the size of the seasons list, not the field. The nullable
                // seasonCount field is read later into seasonCount1 to avoid the name clash.
                val seasonCount = p.readInt()
                val seasons = ArrayList<Season>(seasonCount)
                for (i in 0 until seasonCount) {
                    seasons.add(Season.CREATOR.createFromParcel(p))
                }
                val castingCount = p.readInt()
                val casting = ArrayList<Casting>(castingCount)
                for (i in 0 until castingCount) {
                    casting.add(Casting.CREATOR.createFromParcel(p))
                }
                val releaseDate = p.readString()
                val year = p.readString()
                val trailersCount = p.readInt()
                val trailers = ArrayList<Gen8Stream>(trailersCount)
                for (i in 0 until trailersCount) {
                    trailers.add(Gen8Stream.CREATOR.createFromParcel(p))
                }
                val episodeCount = if (p.readInt() == 0) null else p.readInt()
                // Holds the nullable seasonCount property, which is passed below as seasonCount =
                // seasonCount1.
                val seasonCount1 = if (p.readInt() == 0) null else p.readInt()
                val eventName = p.readString()
                val eventDate = p.readString()
                val eventPlace = p.readString()
                val championShipName = p.readString()
                val championShipRound = p.readString()
                val programType = p.readString()
                val criticalDescription = p.readString()
                val countries = p.createStringArrayList()
                // A flag followed by a Long, matching writeLong on the write side.
                val diffusionDate = if (p.readInt() == 0) null else p.readLong()
                val natures = p.createStringArrayList()
                val tags = p.createStringArrayList()
                val seriesTitle = p.readString()
                val seasonTitle = p.readString()
                val availableBeginDate = if (p.readInt() == 0) null else p.readLong()
                val availableEndDate = if (p.readInt() == 0) null else p.readLong()
                // Uses the same count-then-records layout as trailers; bonus streams are
                // Gen8Stream records too.
                val bonusCount = p.readInt()
                val bonus = ArrayList<Gen8Stream>(bonusCount)
                for (i in 0 until bonusCount) {
                    bonus.add(Gen8Stream.CREATOR.createFromParcel(p))
                }
                val bonusParentId = p.readString()
                val bonusParentTitle = p.readString()
                val collectionType = p.readString()
                val seasonCollectionType = p.readString()
                val ratingCount = p.readInt()
                val notations = ArrayList<Notation>(ratingCount)
                for (i in 0 until ratingCount) {
                    notations.add(Notation.CREATOR.createFromParcel(p))
                }
                val packIds = p.createStringArrayList()
                // The final flag decides whether a MediaInfo record follows. After this read, the
                // parcel position sits just past this object's data, so any enclosing reader
                // continues from there.
                val mediaInfo = if (p.readInt() == 0) null else MediaInfo.CREATOR.createFromParcel(p)

                // Named arguments map the locals back to the properties. storeId and groupId cross
                // here to undo the swapped local names. seasonCount1, availableBeginDate,
                // availableEndDate and bonus feed parameters with different names.
                return ContentDetails(
                        id = id!!,
                        universe = universe,
                        storeId = groupId,
                        groupId = storeId,
                        publicId = publicId,
                        productLiveId = productLiveId,
                        context = context,
                        type = type,
                        title = title,
                        subtitle = subtitle,
                        description = description,
                        parentalRating = parentalRating,
                        ratings = ratings,
                        duration = duration,
                        genres = genres!!,
                        images = images,
                        seriesId = seriesId,
                        seasonId = seasonId,
                        seasonNumber = seasonNumber,
                        episodeNumber = episodeNumber,
                        seasons = seasons,
                        casting = casting,
                        releaseDate = releaseDate,
                        year = year,
                        trailers = trailers,
                        episodeCount = episodeCount,
                        seasonCount = seasonCount1,
                        eventName = eventName,
                        eventDate = eventDate,
                        eventPlace = eventPlace,
                        championShipName = championShipName,
                        championShipRound = championShipRound,
                        programType = programType,
                        criticalDescription = criticalDescription,
                        countries = countries!!,
                        diffusionDate = diffusionDate,
                        natures = natures!!,
                        tags = tags!!,
                        seriesTitle = seriesTitle,
                        seasonTitle = seasonTitle,
                        availabilityBeginDate = availableBeginDate,
                        availabilityEndDate = availableEndDate,
                        bonusStreams = bonus,
                        bonusParentId = bonusParentId,
                        bonusParentTitle = bonusParentTitle,
                        collectionType = collectionType,
                        seasonCollectionType = seasonCollectionType,
                        notations = notations,
                        packIds = packIds!!,
                        mediaInfo = mediaInfo
                )
            }

            // Required by Parcelable.Creator for arrays of parcelled objects. arrayOfNulls returns
            // an array of the requested size with every slot null, which is why the element type
            // is nullable.
            override fun newArray(size: Int): Array<ContentDetails?> {
                return arrayOfNulls(size)
            }
        }

        private const val GENRE_EMISSION_SPORTIVE = "Emission sportive"
    }
}
