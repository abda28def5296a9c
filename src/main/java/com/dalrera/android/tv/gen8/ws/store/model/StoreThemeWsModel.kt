package com.dalrera.android.tv.gen8.ws.store.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Either color may be null, so callers need a fallback for each.
 */
data class StoreThemeWsModel(

    @JsonName("homeColor")
    var homeColor: String?,

    @JsonName("gradientColor")
    var gradientColor: String?

)
