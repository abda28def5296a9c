package com.dalrera.android.services.authent.ws.asc

import json.JsonName

/**
 * Request body carrying the certificate under "securiteActeOtp"; null when unset.
 */
internal data class ValidateOTPToResetPasswordRequestWsModel(
    @JsonName("securiteActeOtp") val certificate: OTPValidationCertificateToResetPasswordWsModel? = null
)
