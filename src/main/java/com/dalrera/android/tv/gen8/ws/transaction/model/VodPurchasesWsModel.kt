package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a null default, so an instance needs no arguments and any absent
 * value stays null.
 */
data class VodPurchasesWsModel(
    @c_2("productId") var productId: String? = null,
    @c_2("offerId") var offerId: String? = null,
    @c_2("beginDate") var beginDate: Long? = null,
    @c_2("endDate") var endDate: Long? = null,
    @c_2("rentalDuration") var rentalDuration: Long? = null,
    @c_2("price") var price: Double? = null,
    @c_2("entitlementId") var entitlementId: String? = null,
    @c_2("context") var context: String? = null
)
