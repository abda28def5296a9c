/*
 * Gson-mapped body of a search page: page, size and count as sent by the server, together with
 * that page's content items.
 */
package com.dalrera.android.tv.gen8.ws.search.model

import com.dalrera.android.tv.gen8.ws.model.GaiaContentWsModel
import com.google.gson.annotations.SerializedName

data class SearchResponseWsModel(

    @SerializedName("page")
    var page: Int,

    @SerializedName("size")
    var size: Int,

    @SerializedName("count")
    var count: Int,

    @SerializedName("content")
    var content: List<GaiaContentWsModel>
)
