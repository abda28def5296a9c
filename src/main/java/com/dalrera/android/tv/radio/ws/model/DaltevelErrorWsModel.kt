package com.dalrera.android.tv.radio.ws.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * internalCode has no default. Every other field falls back to null when the payload omits it.
 */
@Keep
internal data class DaltevelErrorWsModel(
    @JsonName("appExceptionId") var appExceptionId: String? = null,
    @JsonName("exceptionMessage") var exceptionMessage: String? = null,
    @JsonName("internalCode") var internalCode: String,
    @JsonName("internalMessage") var internalMessage: String? = null,
    @JsonName("userCode") var userCode: String? = null,
    @JsonName("userMessage") var userMessage: String? = null
)
