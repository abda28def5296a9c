package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

data class OptionPriceWsModel(
    @field:JsonName("value")
    val value: Double?,
    @field:JsonName("frequency")
    val frequency: String?,
    @field:JsonName("discounts")
    val discounts: List<OptionPriceDiscountWsModel>? = null
) {
    /**
     * Valid only when both value and frequency are present; discounts may be missing.
     */
    fun isValid(): Boolean {
        return value != null && frequency != null
    }
}
