package com.dalrera.android.tv.gen8.ws.content.model

import com.dalrera.android.tv.gen8.ws.model.GaiaImageWsModel
import com.google.gson.annotations.SerializedName

/**
 * A season of a series, as listed in the series' detail.
 */
data class SeasonWsModel(
    @SerializedName("id") var id: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("images") var images: List<GaiaImageWsModel>? = null,
    @SerializedName("sequence") var sequence: Int? = null,
    @SerializedName("collectionType") var collectionType: String? = null
) {
    /** A season needs an id and a title. */
    val isValid: Boolean
        get() = id != null && title != null
}
