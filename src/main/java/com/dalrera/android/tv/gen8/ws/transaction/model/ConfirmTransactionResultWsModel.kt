/*
 * Reply to vodConfirm, where a missing success field reads as false under Gson.
 */
package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName

data class ConfirmTransactionResultWsModel(
    @SerializedName("success") var success: Boolean
)
