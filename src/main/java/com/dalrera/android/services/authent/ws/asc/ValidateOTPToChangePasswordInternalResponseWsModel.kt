package com.dalrera.android.services.authent.ws.asc

import json.JsonName
import otp.model.OtpCertificate

/**
 * Wraps the certificate read from the "acte" field; null when absent.
 */
internal data class ValidateOTPToChangePasswordInternalResponseWsModel(
    @JsonName("acte") val certificate: OtpCertificate? = null
)
