package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName as JsonName
import otp.model.OtpCertificate

/**
 * Wraps the certificate read from the "acte" field; null when absent.
 */
internal data class ValidateOTPToChangePasswordInternalResponseWsModel(
    @JsonName("acte") val certificate: OtpCertificate? = null
)
