/*
 * Gson body part for the reset-password OTP request, with both fields optional.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class GenerateOTPCertificateToResetPasswordWsModel(
    @SerializedName("profilClient") val profilClient: String = "",
    @SerializedName("media") val media: String? = null
)
