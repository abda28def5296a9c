package com.dalrera.android.tv.gen8.ws.content.model

import com.dalrera.android.tv.gen8.ws.model.GaiaImageWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaMediaInfoWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaNotationWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaStreamWsModel
import com.google.gson.annotations.SerializedName

/**
 * Detail of a content (movie, series, season, episode, pack, bonus) from the catalogue.
 */
data class ContentDetailWsModel(
    @SerializedName("id") var id: String? = null,
    @SerializedName("universe") var universe: String? = null,
    @SerializedName("storeId") var storeId: String? = null,
    @SerializedName("groupId") var groupId: String? = null,
    @SerializedName("publicId") var publicId: String? = null,
    @SerializedName("productLiveId") var productLiveId: String? = null,
    @SerializedName("context") var context: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("subtitle") var subtitle: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("parentalRating") var parentalRating: Int? = null,
    @SerializedName("ratings") var ratings: Int? = null,
    @SerializedName("duration") var duration: Int? = null,
    @SerializedName("genres") var genres: List<String>? = null,
    @SerializedName("images") var images: List<GaiaImageWsModel>? = null,
    @SerializedName("seriesId") var seriesId: String? = null,
    @SerializedName("seasonId") var seasonId: String? = null,
    @SerializedName("seasonNumber") var seasonNumber: Int? = null,
    @SerializedName("episodeNumber") var episodeNumber: Int? = null,
    @SerializedName("seasons") var seasons: List<SeasonWsModel>? = null,
    @SerializedName("casting") var casting: List<CastingWsModel>? = null,
    @SerializedName("releaseDate") var releaseDate: String? = null,
    @SerializedName("year") var year: String? = null,
    @SerializedName("trailers") var trailers: List<GaiaStreamWsModel>? = null,
    @SerializedName("episodeCount") var episodeCount: Int? = null,
    @SerializedName("seasonCount") var seasonCount: Int? = null,
    @SerializedName("eventName") var eventName: String? = null,
    @SerializedName("eventDate") var eventDate: String? = null,
    @SerializedName("eventPlace") var eventPlace: String? = null,
    @SerializedName("championShipName") var championShipName: String? = null,
    @SerializedName("championShipRound") var championShipRound: String? = null,
    @SerializedName("programType") var programType: String? = null,
    @SerializedName("criticalDescription") var criticalDescription: String? = null,
    @SerializedName("countries") var countries: List<String>? = null,
    @SerializedName("diffusionDate") var diffusionDate: Long? = null,
    @SerializedName("productNatures") var productNatures: List<String>? = null,
    @SerializedName("tags") var tags: List<String>? = null,
    @SerializedName("seriesTitle") var seriesTitle: String? = null,
    @SerializedName("seasonTitle") var seasonTitle: String? = null,
    @SerializedName("beginDate") var beginDate: Long? = null,
    @SerializedName("endDate") var endDate: Long? = null,
    @SerializedName("streams") var streams: List<GaiaStreamWsModel>? = null,
    @SerializedName("parentId") var parentId: String? = null,
    @SerializedName("parentTitle") var parentTitle: String? = null,
    @SerializedName("collectionType") var collectionType: String? = null,
    @SerializedName("seasonCollectionType") var seasonCollectionType: String? = null,
    @SerializedName("notations") var notations: List<GaiaNotationWsModel>? = null,
    @SerializedName("packIds") var packIds: List<String>? = null,
    @SerializedName("mediaInfo") var mediaInfo: GaiaMediaInfoWsModel? = null
) {
    /** A detail needs an id and a universe. */
    val isValid: Boolean
        get() = id != null && universe != null
}
