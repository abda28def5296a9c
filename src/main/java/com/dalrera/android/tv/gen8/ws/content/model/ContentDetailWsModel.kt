package com.dalrera.android.tv.gen8.ws.content.model

import com.dalrera.android.tv.gen8.ws.model.GaiaImageWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaMediaInfoWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaNotationWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaStreamWsModel
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Detail of a content (movie, series, season, episode, pack, bonus) from the catalogue.
 */
data class ContentDetailWsModel(
    @JsonName("id") var id: String? = null,
    @JsonName("universe") var universe: String? = null,
    @JsonName("storeId") var storeId: String? = null,
    @JsonName("groupId") var groupId: String? = null,
    @JsonName("publicId") var publicId: String? = null,
    @JsonName("productLiveId") var productLiveId: String? = null,
    @JsonName("context") var context: String? = null,
    @JsonName("type") var type: String? = null,
    @JsonName("title") var title: String? = null,
    @JsonName("subtitle") var subtitle: String? = null,
    @JsonName("description") var description: String? = null,
    @JsonName("parentalRating") var parentalRating: Int? = null,
    @JsonName("ratings") var ratings: Int? = null,
    @JsonName("duration") var duration: Int? = null,
    @JsonName("genres") var genres: List<String>? = null,
    @JsonName("images") var images: List<GaiaImageWsModel>? = null,
    @JsonName("seriesId") var seriesId: String? = null,
    @JsonName("seasonId") var seasonId: String? = null,
    @JsonName("seasonNumber") var seasonNumber: Int? = null,
    @JsonName("episodeNumber") var episodeNumber: Int? = null,
    @JsonName("seasons") var seasons: List<SeasonWsModel>? = null,
    @JsonName("casting") var casting: List<CastingWsModel>? = null,
    @JsonName("releaseDate") var releaseDate: String? = null,
    @JsonName("year") var year: String? = null,
    @JsonName("trailers") var trailers: List<GaiaStreamWsModel>? = null,
    @JsonName("episodeCount") var episodeCount: Int? = null,
    @JsonName("seasonCount") var seasonCount: Int? = null,
    @JsonName("eventName") var eventName: String? = null,
    @JsonName("eventDate") var eventDate: String? = null,
    @JsonName("eventPlace") var eventPlace: String? = null,
    @JsonName("championShipName") var championShipName: String? = null,
    @JsonName("championShipRound") var championShipRound: String? = null,
    @JsonName("programType") var programType: String? = null,
    @JsonName("criticalDescription") var criticalDescription: String? = null,
    @JsonName("countries") var countries: List<String>? = null,
    @JsonName("diffusionDate") var diffusionDate: Long? = null,
    @JsonName("productNatures") var productNatures: List<String>? = null,
    @JsonName("tags") var tags: List<String>? = null,
    @JsonName("seriesTitle") var seriesTitle: String? = null,
    @JsonName("seasonTitle") var seasonTitle: String? = null,
    @JsonName("beginDate") var beginDate: Long? = null,
    @JsonName("endDate") var endDate: Long? = null,
    @JsonName("streams") var streams: List<GaiaStreamWsModel>? = null,
    @JsonName("parentId") var parentId: String? = null,
    @JsonName("parentTitle") var parentTitle: String? = null,
    @JsonName("collectionType") var collectionType: String? = null,
    @JsonName("seasonCollectionType") var seasonCollectionType: String? = null,
    @JsonName("notations") var notations: List<GaiaNotationWsModel>? = null,
    @JsonName("packIds") var packIds: List<String>? = null,
    @JsonName("mediaInfo") var mediaInfo: GaiaMediaInfoWsModel? = null
) {
    /** A detail needs an id and a universe. */
    val isValid: Boolean
        get() = id != null && universe != null
}
