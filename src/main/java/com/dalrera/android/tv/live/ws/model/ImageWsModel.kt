package com.dalrera.android.tv.live.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Image web service model DTO
 */
data class ImageWsModel(
    @field:c_2("type") var type: String? = null,
    @field:c_2("url") var url: String? = null
) {
    /**
     * Flag to know if at least the required fields are defined
     */
    val isValid: Boolean
        get() = url != null && type != null
}
