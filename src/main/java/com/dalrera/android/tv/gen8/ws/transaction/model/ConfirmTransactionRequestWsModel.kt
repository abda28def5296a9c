package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * All five values are non-null, so each must be known before confirming.
 */
data class ConfirmTransactionRequestWsModel(
    @c_2("offerContentId") var offerContentId: String,
    @c_2("productId") var productId: String,
    @c_2("deviceId") var deviceId: String,
    @c_2("deviceName") var deviceName: String,
    @c_2("entitlementId") var entitlementId: String
)
