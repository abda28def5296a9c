/*
 * Paged body of getContentPacks, giving page, size and count alongside the pack details of that
 * page.
 */
package com.dalrera.android.tv.gen8.ws.content.model

import com.google.gson.annotations.SerializedName

data class GetContentPacksResponseWsModel(

    @SerializedName("page")
    var page: Int,

    @SerializedName("size")
    var size: Int,

    @SerializedName("count")
    var count: Int,

    @SerializedName("content")
    var content: List<ContentDetailWsModel>
)
