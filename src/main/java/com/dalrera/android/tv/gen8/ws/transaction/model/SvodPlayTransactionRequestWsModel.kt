package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Play of a content covered by an SVOD subscription, on this device.
 */
data class SvodPlayTransactionRequestWsModel(
    @c_2("providerContentId") val providerContentId: String,
    @c_2("providerOptionId") val providerOptionId: String,
    @c_2("confirmationTransId") val confirmationTransId: String,
    @c_2("consumptionDeviceId") val consumptionDeviceId: String,
    @c_2("consumptionDeviceName") val consumptionDeviceName: String
)
