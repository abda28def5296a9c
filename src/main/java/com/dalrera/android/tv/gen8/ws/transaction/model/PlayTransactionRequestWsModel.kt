package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Play of a VOD offer already rented or bought, on this device.
 */
data class PlayTransactionRequestWsModel(
    @c_2("offerContentId") val offerContentId: String,
    @c_2("productId") val productId: String,
    @c_2("deviceId") val deviceId: String,
    @c_2("deviceName") val deviceName: String
)
