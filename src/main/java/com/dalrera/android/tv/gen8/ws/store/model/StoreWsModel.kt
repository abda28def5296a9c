package com.dalrera.android.tv.gen8.ws.store.model

import com.dalrera.android.tv.gen8.ws.model.GaiaImageWsModel
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Only images, theme and tviSvodIds are optional and default to null; the other fields must be
 * present.
 */
data class StoreWsModel(

    @JsonName("id")
    var id: String,

    @JsonName("name")
    var name: String,

    @JsonName("type")
    var type: String,

    @JsonName("adult")
    var adult: Boolean,

    @JsonName("images")
    var images: MutableList<GaiaImageWsModel>? = null,

    @JsonName("theme")
    var theme: StoreThemeWsModel? = null,

    @JsonName("tviSvodIds")
    var tviSvodIds: MutableList<String>? = null

)
