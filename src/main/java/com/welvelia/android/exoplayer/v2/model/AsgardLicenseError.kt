/*
 * Gson-mapped license error whose errorDetails stays a raw string; every field may be null.
 */
package com.welvelia.android.exoplayer.v2.model

import com.google.gson.annotations.SerializedName

data class AsgardLicenseError (
    @SerializedName("status") val status: String?,
    @SerializedName("errorCode") val errorCode: String?,
    @SerializedName("errorDetails") val errorDetails: String?
)
