package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is non-null, so a request can only be built once all eight values are known.
 */
data class TransactionWithPromotionRequestWsModel(
    @c_2("offerContentId") val offerContentId: String,
    @c_2("productId") val productId: String,
    @c_2("deviceId") val deviceId: String,
    @c_2("deviceName") val deviceName: String,
    @c_2("app") val app: String,
    @c_2("device") val device: String,
    @c_2("promotionId") val promotionId: String,
    @c_2("currentPrice") val currentPrice: Double
)
