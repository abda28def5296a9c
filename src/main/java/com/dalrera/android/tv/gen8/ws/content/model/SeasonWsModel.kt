package com.dalrera.android.tv.gen8.ws.content.model

import com.dalrera.android.tv.gen8.ws.model.GaiaImageWsModel
import com.google.gson.annotations.SerializedName as JsonName

/**
 * A season of a series, as listed in the series' detail.
 */
data class SeasonWsModel(
    @JsonName("id") var id: String? = null,
    @JsonName("title") var title: String? = null,
    @JsonName("description") var description: String? = null,
    @JsonName("images") var images: List<GaiaImageWsModel>? = null,
    @JsonName("sequence") var sequence: Int? = null,
    @JsonName("collectionType") var collectionType: String? = null
) {
    /** A season needs an id and a title. */
    val isValid: Boolean
        get() = id != null && title != null
}
