package com.dalrera.android.tv.live.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Error web service model DTO
 */
data class LiveErrorWsModel(
    @field:c_2("appExceptionId") var appExceptionId: String? = null,
    @field:c_2("exceptionMessage") var exceptionMessage: String? = null,
    @field:c_2("internalCode") var internalCode: String? = null,
    @field:c_2("internalMessage") var internalMessage: String? = null,
    @field:c_2("userCode") var userCode: String? = null,
    @field:c_2("userMessage") var userMessage: String? = null,
)
