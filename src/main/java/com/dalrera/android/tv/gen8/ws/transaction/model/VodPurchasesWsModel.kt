/*
 * Gson-mapped record of one VOD purchase. Every property is a nullable var that defaults to null,
 * so any key missing from the JSON stays null and callers must check each value before using it.
 */
package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName

data class VodPurchasesWsModel(
    @SerializedName("productId") var productId: String? = null,
    @SerializedName("offerId") var offerId: String? = null,
    @SerializedName("beginDate") var beginDate: Long? = null,
    @SerializedName("endDate") var endDate: Long? = null,
    @SerializedName("rentalDuration") var rentalDuration: Long? = null,
    @SerializedName("price") var price: Double? = null,
    @SerializedName("entitlementId") var entitlementId: String? = null,
    @SerializedName("context") var context: String? = null
)
