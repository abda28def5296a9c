/*
 * Gson model of one option choice; isValid checks only that code, label and price are present,
 * leaving commitmentDuration optional and not calling the price's own isValid.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class OptionChoiceWsModel(
        @SerializedName("code") val code: String?,
        @SerializedName("label") val label: String?,
        @SerializedName("commitmentDuration") val commitmentDuration: Int?,
        @SerializedName("price") val price: OptionPriceWsModel?
) {
    fun isValid() = code != null &&
            label != null &&
            price != null
}
