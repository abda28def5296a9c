package com.dalrera.android.tv.gen8.ws.search.model

import com.dalrera.android.tv.gen8.ws.model.GaiaContentWsModel
import com.google.gson.annotations.SerializedName as JsonName

/**
 * All four fields are non-nullable, unlike the optional lists in the store models.
 */
data class SearchResponseWsModel(

    @JsonName("page")
    var page: Int,

    @JsonName("size")
    var size: Int,

    @JsonName("count")
    var count: Int,

    @JsonName("content")
    var content: List<GaiaContentWsModel>
)
