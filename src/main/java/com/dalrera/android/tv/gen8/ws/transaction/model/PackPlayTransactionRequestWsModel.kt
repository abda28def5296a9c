package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName

/**
 * Play of a content covered by a rented or bought pack, on this device.
 */
data class PackPlayTransactionRequestWsModel(
    @SerializedName("providerContentId") val providerContentId: String,
    @SerializedName("providerOptionId") val providerOptionId: String,
    @SerializedName("confirmationTransId") val confirmationTransId: String,
    @SerializedName("consumptionDeviceId") val consumptionDeviceId: String,
    @SerializedName("consumptionDeviceName") val consumptionDeviceName: String
)
