/*
 * Request body for vodConfirm, serialized under the SerializedName keys, whose five non-null
 * strings the caller must fill.
 */
package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName

data class ConfirmTransactionRequestWsModel(
    @SerializedName("offerContentId") var offerContentId: String,
    @SerializedName("productId") var productId: String,
    @SerializedName("deviceId") var deviceId: String,
    @SerializedName("deviceName") var deviceName: String,
    @SerializedName("entitlementId") var entitlementId: String
)
