/*
 * Gson model of a service error body, holding exception, internal and user codes and messages.
 * @Keep and @SerializedName keep the JSON mapping stable under shrinking and renaming.
 */
package com.dalrera.android.tv.radio.ws.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class DaltevelErrorWsModel(
    @SerializedName("appExceptionId") var appExceptionId: String? = null,
    @SerializedName("exceptionMessage") var exceptionMessage: String? = null,
    @SerializedName("internalCode") var internalCode: String,
    @SerializedName("internalMessage") var internalMessage: String? = null,
    @SerializedName("userCode") var userCode: String? = null,
    @SerializedName("userMessage") var userMessage: String? = null
)
