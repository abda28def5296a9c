package com.dalrera.android.services.authent.ws.asc

import json.JsonName

/**
 * Serialized under the JSON key "code", not under the Kotlin name otpCode.
 */
internal data class OTPValidationCertificateToResetPasswordWsModel(
    @JsonName("code") val otpCode: String = ""
)
