/*
 * Gson model of one store as returned by storesAll: an id, name, type and adult flag, plus images,
 * a theme and a list of ids, each of which is optional and defaults to null.
 */
package com.dalrera.android.tv.gen8.ws.store.model

import com.dalrera.android.tv.gen8.ws.model.GaiaImageWsModel
import com.google.gson.annotations.SerializedName

data class StoreWsModel(

    @SerializedName("id")
    var id: String,

    @SerializedName("name")
    var name: String,

    @SerializedName("type")
    var type: String,

    @SerializedName("adult")
    var adult: Boolean,

    @SerializedName("images")
    var images: MutableList<GaiaImageWsModel>? = null,

    @SerializedName("theme")
    var theme: StoreThemeWsModel? = null,

    @SerializedName("tviSvodIds")
    var tviSvodIds: MutableList<String>? = null

)
