/*
 * Paged body of getPackMovies for one pack; movies arrive as ContentDetailWsModel entries with
 * page, size and count.
 */
package com.dalrera.android.tv.gen8.ws.content.model

import com.google.gson.annotations.SerializedName

data class GetPackMoviesResponseWsModel(

    @SerializedName("page")
    var page: Int,

    @SerializedName("size")
    var size: Int,

    @SerializedName("count")
    var count: Int,

    @SerializedName("content")
    var content: List<ContentDetailWsModel>
)
