package app.recording

import com.dalrera.android.tv.record.model.RecordDetails
import com.dalrera.android.tv.record.model.RecordImage
import com.google.gson.annotations.SerializedName as c_2

/**
 * Only part of this broadcast data reaches RecordDetails. Festival, championship, season and
 * series fields, counts, nationalities, adult, definition, audio version, ratio, live flag and
 * critical description are never passed on.
 */
internal data class BroadcastWsModel(

    @c_2("epgId")
    val epgId: String,

    @c_2("groupId")
    val groupId: String?,

    @c_2("broadcastId")
    val broadcastId: String?,

    @c_2("title")
    val title: String,

    @c_2("subTitle")
    val subTitle: String,

    @c_2("broadcastBeginTimestamp")
    val broadcastBeginTimestamp: Long,

    @c_2("broadcastEndTimestamp")
    val broadcastEndTimestamp: Long,

    @c_2("description")
    val description: String?,

    @c_2("type")
    val type: String?,

    @c_2("genre")
    val genre: List<String>,

    @c_2("isLive")
    val isLive: Boolean,

    @c_2("eventName")
    val eventName: String?,

    @c_2("eventPlace")
    val eventPlace: String?,

    @c_2("eventDate")
    val eventDate: String?,

    @c_2("diffusionRatio")
    val diffusionRatio: String?,

    @c_2("audioVersion")
    val audioVersion: String?,

    @c_2("definition")
    val definition: String?,

    @c_2("parentalRating")
    val parentalRating: Int?,

    @c_2("adult")
    val adult: Boolean,

    @c_2("year")
    val year: Int?,

    @c_2("casting")
    val castings: ArrayList<CastingWsModel>,

    @c_2("images")
    val images: List<ImageWsModel>,

    @c_2("customerRating")
    val customerRating: Int?,

    @c_2("criticalDescription")
    val criticalDescription: String?,

    @c_2("championShipName")
    val championShipName: String?,

    @c_2("championShipRound")
    val championShipRound: String?,

    @c_2("seasonNumber")
    val seasonNumber: Int?,

    @c_2("episodeNumber")
    val episodeNumber: Int?,

    @c_2("seasonCount")
    val seasonCount: Int?,

    @c_2("episodeCount")
    val episodeCount: Int?,

    @c_2("seasonId")
    val seasonId: String?,

    @c_2("seriesId")
    val seriesId: String?,

    @c_2("seasonTitle")
    val seasonTitle: String?,

    @c_2("seriesTitle")
    val seriesTitle: String?,

    @c_2("festivalName")
    val festivalName: String?,

    @c_2("festivalPlace")
    val festivalPlace: String?,

    @c_2("countries")
    val countries: List<String>,

    @c_2("nationalities")
    val nationalities: List<String>
) {
    // Mapping rules: a null description becomes an empty string. Only the first genre is kept, so
    // an empty genre list gives null. Castings lacking id or fullName are dropped.
    fun toRecordDetails(): RecordDetails {
        // Example: genre ["a", "b"] gives genre "a", and two castings where one has no fullName
        // give a single RecordCasting.
        return RecordDetails(
            title = title,
            subtitle = subTitle,
            epgId = epgId,
            diffusionId = broadcastId,
            plurimediaId = groupId,
            beginTimestamp = broadcastBeginTimestamp,
            endTimestamp = broadcastEndTimestamp,
            images = images.map { RecordImage(url = it.url, format = it.format, withTitle = it.withTitle) },
            synopsis = description ?: "",
            moralityLevel = parentalRating,
            year = year,
            category = type,
            subCategory = genre.firstOrNull(),
            eventName = eventName,
            eventPlace = eventPlace,
            eventDate = eventDate,
            casting = castings.mapNotNull { it.toRecordCasting() },
            customerRating = customerRating,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            countries = countries
        )
    }
}
