package com.dalrera.android.tv.gen8.ws.content.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * One page of episodes; all fields are non-null with no defaults.
 */
data class GetEpisodesResponseWsModel(

    @JsonName("page")
    var page: Int,

    @JsonName("size")
    var size: Int,

    @JsonName("count")
    var count: Int,

    @JsonName("content")
    var content: List<ContentDetailWsModel>
)
