/*
 * Carries an error body that Gson fills from the JSON keys named in each SerializedName
 * annotation.
 */
package com.dalrera.android.tv.gen8.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a key absent from the JSON stays null.
 */
data class GaiaErrorWsModel (
    @SerializedName("appExceptionId") var appExceptionId : String? = null,
    @SerializedName("exceptionMessage") var exceptionMessage : String? = null,
    @SerializedName("internalCode") var internalCode : String? = null,
    @SerializedName("internalMessage") var internalMessage : String? = null,
    @SerializedName("userCode") var userCode : String? = null,
    @SerializedName("userMessage") var userMessage : String? = null
)
