package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Rent or purchase of an offer of a content, without promotion.
 */
data class TransactionRequestWsModel(
    @c_2("offerContentId") val offerContentId: String,
    @c_2("productId") val productId: String,
    @c_2("deviceId") val deviceId: String,
    @c_2("deviceName") val deviceName: String,
    @c_2("app") val app: String,
    @c_2("device") val device: String
)
