package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

data class OptionChoiceWsModel(
        @JsonName("code") val code: String?,
        @JsonName("label") val label: String?,
        @JsonName("commitmentDuration") val commitmentDuration: Int?,
        @JsonName("price") val price: OptionPriceWsModel?
) {
    /**
     * commitmentDuration is optional, so a choice without it still counts as valid.
     */
    fun isValid() = code != null &&
            label != null &&
            price != null
}
