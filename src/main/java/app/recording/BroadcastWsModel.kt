/*
 * Holds one broadcast as Gson reads it from JSON, with each property bound to the key named in its
 * @SerializedName, and turns it into a RecordDetails. toRecordDetails copies most fields across
 * and renames the identifier fields. It converts images and casting entries through their own
 * models. Where the domain type wants one value or a non-null one, it picks one or fills a
 * default. The championship, festival, season id, series and count fields, among others, are
 * parsed but not passed on.
 */
package app.recording

import com.dalrera.android.tv.record.model.RecordDetails
import com.dalrera.android.tv.record.model.RecordImage
import com.google.gson.annotations.SerializedName

/**
 * Nullable properties may be absent or null in the payload, while the non-null ones are read by
 * toRecordDetails with no checks, so epgId, title, subTitle, genre, castings, images and countries
 * are expected in every payload.
 */
internal data class BroadcastWsModel(

    @SerializedName("epgId")
    val epgId: String,

    @SerializedName("groupId")
    val groupId: String?,

    @SerializedName("broadcastId")
    val broadcastId: String?,

    @SerializedName("title")
    val title: String,

    @SerializedName("subTitle")
    val subTitle: String,

    @SerializedName("broadcastBeginTimestamp")
    val broadcastBeginTimestamp: Long,

    @SerializedName("broadcastEndTimestamp")
    val broadcastEndTimestamp: Long,

    @SerializedName("description")
    val description: String?,

    @SerializedName("type")
    val type: String?,

    @SerializedName("genre")
    val genre: List<String>,

    @SerializedName("isLive")
    val isLive: Boolean,

    @SerializedName("eventName")
    val eventName: String?,

    @SerializedName("eventPlace")
    val eventPlace: String?,

    @SerializedName("eventDate")
    val eventDate: String?,

    @SerializedName("diffusionRatio")
    val diffusionRatio: String?,

    @SerializedName("audioVersion")
    val audioVersion: String?,

    @SerializedName("definition")
    val definition: String?,

    @SerializedName("parentalRating")
    val parentalRating: Int?,

    @SerializedName("adult")
    val adult: Boolean,

    @SerializedName("year")
    val year: Int?,

    @SerializedName("casting")
    val castings: ArrayList<CastingWsModel>,

    @SerializedName("images")
    val images: List<ImageWsModel>,

    @SerializedName("customerRating")
    val customerRating: Int?,

    @SerializedName("criticalDescription")
    val criticalDescription: String?,

    @SerializedName("championShipName")
    val championShipName: String?,

    @SerializedName("championShipRound")
    val championShipRound: String?,

    @SerializedName("seasonNumber")
    val seasonNumber: Int?,

    @SerializedName("episodeNumber")
    val episodeNumber: Int?,

    @SerializedName("seasonCount")
    val seasonCount: Int?,

    @SerializedName("episodeCount")
    val episodeCount: Int?,

    @SerializedName("seasonId")
    val seasonId: String?,

    @SerializedName("seriesId")
    val seriesId: String?,

    @SerializedName("seasonTitle")
    val seasonTitle: String?,

    @SerializedName("seriesTitle")
    val seriesTitle: String?,

    @SerializedName("festivalName")
    val festivalName: String?,

    @SerializedName("festivalPlace")
    val festivalPlace: String?,

    @SerializedName("countries")
    val countries: List<String>,

    @SerializedName("nationalities")
    val nationalities: List<String>
) {
    // broadcastId becomes diffusionId and groupId becomes plurimediaId, and a null description
    // becomes an empty synopsis. Only the first genre is kept as subCategory, so ["Drama",
    // "Thriller"] yields "Drama" and an empty list yields null.
    fun toRecordDetails(): RecordDetails {
        // Images map one to one with url, format and withTitle unchanged. Casting entries lacking
        // an id or fullName return null from toRecordCasting and are dropped by mapNotNull, so
        // three castings with one unnamed give a list of two.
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
