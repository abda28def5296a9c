/*
 * Gson model of one category entry; only images defaults to null, and title, actionType and
 * actionId are declared as non-null strings.
 */
package com.dalrera.android.tv.gen8.ws.store.model

import com.dalrera.android.tv.gen8.ws.model.GaiaImageWsModel
import com.google.gson.annotations.SerializedName

data class CategoryWsModel(

    @SerializedName("title")
    var title: String,

    @SerializedName("images")
    var images: MutableList<GaiaImageWsModel>? = null,

    @SerializedName("actionType")
    var actionType: String,

    @SerializedName("actionId")
    var actionId: String

)
