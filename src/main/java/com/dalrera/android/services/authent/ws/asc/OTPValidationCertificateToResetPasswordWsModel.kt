package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Serialized under the JSON key "code", not under the Kotlin name otpCode.
 */
internal data class OTPValidationCertificateToResetPasswordWsModel(
    @JsonName("code") val otpCode: String = ""
)
