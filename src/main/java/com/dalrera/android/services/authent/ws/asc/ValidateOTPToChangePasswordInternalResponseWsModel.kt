/*
 * Gson model for an OTP validation response, holding the certificate read from acte.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName
import otp.model.OtpCertificate

internal data class ValidateOTPToChangePasswordInternalResponseWsModel(
    @SerializedName("acte") val certificate: OtpCertificate? = null
)
