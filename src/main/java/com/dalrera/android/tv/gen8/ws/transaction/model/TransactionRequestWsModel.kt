package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName

/**
 * Rent or purchase of an offer of a content, without promotion.
 */
data class TransactionRequestWsModel(
    @SerializedName("offerContentId") val offerContentId: String,
    @SerializedName("productId") val productId: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("deviceName") val deviceName: String,
    @SerializedName("app") val app: String,
    @SerializedName("device") val device: String
)
