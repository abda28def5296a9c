/*
 * Gson model of a store's color theme, where either color may be null.
 */
package com.dalrera.android.tv.gen8.ws.store.model

import com.google.gson.annotations.SerializedName

data class StoreThemeWsModel(

    @SerializedName("homeColor")
    var homeColor: String?,

    @SerializedName("gradientColor")
    var gradientColor: String?

)
