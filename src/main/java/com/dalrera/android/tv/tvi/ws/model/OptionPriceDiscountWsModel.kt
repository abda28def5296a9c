/*
 * Gson model of a price discount; isValid needs value and type, while duration defaults to null
 * and is not checked.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class OptionPriceDiscountWsModel(
        @SerializedName("value") val value: Double?,
        @SerializedName("type") val type: String?,
        @SerializedName("duration") val duration: Int? = null
) {
    fun isValid() = value != null &&
            type != null
}
