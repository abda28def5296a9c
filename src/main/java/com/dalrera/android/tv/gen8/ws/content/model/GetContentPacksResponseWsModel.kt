package com.dalrera.android.tv.gen8.ws.content.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * One page of packs; all fields are non-null and have no defaults.
 */
data class GetContentPacksResponseWsModel(

    @JsonName("page")
    var page: Int,

    @JsonName("size")
    var size: Int,

    @JsonName("count")
    var count: Int,

    @JsonName("content")
    var content: List<ContentDetailWsModel>
)
