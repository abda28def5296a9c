package com.dalrera.android.tv.device.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable and defaults to null, so any of them may be missing.
 */
data class AsgardErrorWsModel(
    @c_2("internalErrorName") var internalErrorName: String? = null,
    @c_2("internalMessage") var internalMessage: String? = null,
    @c_2("userErrorCode") var userErrorCode: String? = null,
    @c_2("userMessage") var userMessage: String? = null
)
