/*
 * Gson-mapped error message that pairs internal codes and messages with user-facing ones plus an
 * exception id; any field absent from the JSON stays null.
 */
package com.welvelia.android.exoplayer.v2.model

import com.google.gson.annotations.SerializedName

data class AsgardLicenseErrorInternalMessage (
    @SerializedName("appExceptionId") val appExceptionId: String?,
    @SerializedName("exceptionMessage") val exceptionMessage: String?,
    @SerializedName("internalCode") val internalCode: String?,
    @SerializedName("internalMessage") val internalMessage: String?,
    @SerializedName("userCode") val userCode: String?,
    @SerializedName("userMessage") val userMessage: String?
)
