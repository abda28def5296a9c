/*
 * Holds an error payload with separate exception, internal and user codes and messages. Every
 * property is nullable and defaults to null, so the class can also be built with no arguments.
 */
package app.recording

import com.google.gson.annotations.SerializedName

internal data class ErrorWsModel(

    @SerializedName("appExceptionId")
    val appExceptionId: String? = null,

    @SerializedName("exceptionMessage")
    val exceptionMessage: String? = null,

    @SerializedName("internalCode")
    val internalCode: String? = null,

    @SerializedName("internalMessage")
    val internalMessage: String? = null,

    @SerializedName("userCode")
    val userCode: String? = null,

    @SerializedName("userMessage")
    val userMessage: String? = null
)
