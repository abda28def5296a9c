/*
 * Request body for a transaction that applies a promotion, serialized by Gson under the
 * @SerializedName keys. All fields are non-null, so every value, including currentPrice, must be
 * supplied when the request is built.
 */
package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName

data class TransactionWithPromotionRequestWsModel(
    @SerializedName("offerContentId") val offerContentId: String,
    @SerializedName("productId") val productId: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("deviceName") val deviceName: String,
    @SerializedName("app") val app: String,
    @SerializedName("device") val device: String,
    @SerializedName("promotionId") val promotionId: String,
    @SerializedName("currentPrice") val currentPrice: Double
)
