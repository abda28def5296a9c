package com.dalrera.android.tv.live.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Error web service model DTO
 */
data class LiveErrorWsModel(
    @field:SerializedName("appExceptionId") var appExceptionId: String? = null,
    @field:SerializedName("exceptionMessage") var exceptionMessage: String? = null,
    @field:SerializedName("internalCode") var internalCode: String? = null,
    @field:SerializedName("internalMessage") var internalMessage: String? = null,
    @field:SerializedName("userCode") var userCode: String? = null,
    @field:SerializedName("userMessage") var userMessage: String? = null,
)
