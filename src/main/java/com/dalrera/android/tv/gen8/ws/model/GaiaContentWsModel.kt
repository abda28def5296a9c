package com.dalrera.android.tv.gen8.ws.model

import com.google.gson.annotations.SerializedName

/**
 * A content (tile) of a spot, a store category, a search or a similar-contents list.
 */
data class GaiaContentWsModel(
    @SerializedName("id") var id: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("universe") var universe: String? = null,
    @SerializedName("context") var context: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("images") var images: List<GaiaImageWsModel>? = null,
    @SerializedName("action") var action: GaiaActionWsModel? = null,
    @SerializedName("preferredImageRatio") var preferredImageRatio: String? = null,
    @SerializedName("storeId") var storeId: String? = null,
    @SerializedName("channelId") var channelId: String? = null,
    @SerializedName("beginDate") var beginDate: Long? = null,
    @SerializedName("endDate") var endDate: Long? = null,
    @SerializedName("watchingOffset") var watchingOffset: Long? = null,
    @SerializedName("language") var language: String? = null,
    @SerializedName("duration") var duration: Long? = null,
    @SerializedName("shortDescription") var shortDescription: String? = null,
    @SerializedName("longDescription") var longDescription: String? = null,
    @SerializedName("diffusionDate") var diffusionDate: Long? = null,
    @SerializedName("genres") var genres: List<String>? = null,
    @SerializedName("seriesTitle") var seriesTitle: String? = null,
    @SerializedName("seasonTitle") var seasonTitle: String? = null,
    @SerializedName("seriesId") var seriesId: String? = null,
    @SerializedName("seasonId") var seasonId: String? = null,
    @SerializedName("seasonNumber") var seasonNumber: Int? = null,
    @SerializedName("episodeNumber") var episodeNumber: Int? = null,
    @SerializedName("productNatures") var productNatures: List<String>? = null,
    @SerializedName("trailers") var trailers: List<GaiaStreamWsModel>? = null,
    @SerializedName("accroche") var accroche: String? = null,
    @SerializedName("streams") var streams: List<GaiaStreamWsModel>? = null,
    @SerializedName("collectionType") var collectionType: String? = null,
    @SerializedName("groupId") var groupId: String? = null,
    @SerializedName("seasonCollectionType") var seasonCollectionType: String? = null,
    @SerializedName("parentalRating") var parentalRating: Int? = null,
    @SerializedName("isPromotion") var isPromotion: Boolean? = null
) {
    /** A content needs an id (its action's content id is preferred when present). */
    val isValid: Boolean
        get() = id != null
}
