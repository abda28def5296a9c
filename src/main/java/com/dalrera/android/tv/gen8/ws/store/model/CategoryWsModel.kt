package com.dalrera.android.tv.gen8.ws.store.model

import com.dalrera.android.tv.gen8.ws.model.GaiaImageWsModel
import com.google.gson.annotations.SerializedName as JsonName

/**
 * images may be absent and defaults to null; title and the action fields are required.
 */
data class CategoryWsModel(

    @JsonName("title")
    var title: String,

    @JsonName("images")
    var images: MutableList<GaiaImageWsModel>? = null,

    @JsonName("actionType")
    var actionType: String,

    @JsonName("actionId")
    var actionId: String

)
