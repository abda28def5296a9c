/*
 * Gson model for an error body with an internal name and message plus a user error code and
 * message, each nullable and defaulting to null.
 */
package com.dalrera.android.tv.device.ws.model

import com.google.gson.annotations.SerializedName

data class AsgardErrorWsModel(
    @SerializedName("internalErrorName") var internalErrorName: String? = null,
    @SerializedName("internalMessage") var internalMessage: String? = null,
    @SerializedName("userErrorCode") var userErrorCode: String? = null,
    @SerializedName("userMessage") var userMessage: String? = null
)
