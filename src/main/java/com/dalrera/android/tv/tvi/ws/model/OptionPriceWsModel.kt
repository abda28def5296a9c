/*
 * Holds a price as Gson maps it from JSON; value, frequency and discounts may each be null.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class OptionPriceWsModel(
    @field:SerializedName("value")
    val value: Double?,
    @field:SerializedName("frequency")
    val frequency: String?,
    @field:SerializedName("discounts")
    val discounts: List<OptionPriceDiscountWsModel>? = null
) {
    /**
     * Returns true only when both value and frequency are non-null; discounts are not checked.
     */
    fun isValid(): Boolean {
        return value != null && frequency != null
    }
}
