package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Request body carrying the certificate under "securiteActeOtp"; null when unset.
 */
internal data class ValidateOTPToResetPasswordRequestWsModel(
    @JsonName("securiteActeOtp") val certificate: OTPValidationCertificateToResetPasswordWsModel? = null
)
