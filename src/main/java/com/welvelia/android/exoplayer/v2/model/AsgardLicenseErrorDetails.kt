/*
 * Gson-mapped error details holding a nullable internal name and message.
 */
package com.welvelia.android.exoplayer.v2.model

import com.google.gson.annotations.SerializedName

data class AsgardLicenseErrorDetails (

    @SerializedName("internalErrorName") val internalErrorName: String?,
    @SerializedName("internalMessage") val internalMessage: String?
)
