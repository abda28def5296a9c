package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

data class OptionPriceDiscountWsModel(
        @JsonName("value") val value: Double?,
        @JsonName("type") val type: String?,
        @JsonName("duration") val duration: Int? = null
) {
    /**
     * duration defaults to null and is optional, so it is not checked here.
     */
    fun isValid() = value != null &&
            type != null
}
