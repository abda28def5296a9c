package com.dalrera.android.tv.live.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Image web service model DTO
 */
data class ImageWsModel(
    @field:SerializedName("type") var type: String? = null,
    @field:SerializedName("url") var url: String? = null
) {
    /**
     * Flag to know if at least the required fields are defined
     */
    val isValid: Boolean
        get() = url != null && type != null
}
