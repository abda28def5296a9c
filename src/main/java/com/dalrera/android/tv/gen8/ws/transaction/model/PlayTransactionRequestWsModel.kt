package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName

/**
 * Play of a VOD offer already rented or bought, on this device.
 */
data class PlayTransactionRequestWsModel(
    @SerializedName("offerContentId") val offerContentId: String,
    @SerializedName("productId") val productId: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("deviceName") val deviceName: String
)
