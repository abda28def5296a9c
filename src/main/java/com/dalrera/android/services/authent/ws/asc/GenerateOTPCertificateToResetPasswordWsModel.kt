package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field has a default, so this can be built with no arguments.
 */
internal data class GenerateOTPCertificateToResetPasswordWsModel(
    @JsonName("profilClient") val profilClient: String = "",
    @JsonName("media") val media: String? = null
)
