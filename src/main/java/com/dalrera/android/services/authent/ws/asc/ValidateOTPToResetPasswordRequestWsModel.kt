/*
 * Gson model nesting an OTP validation certificate under the JSON field securiteActeOtp.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class ValidateOTPToResetPasswordRequestWsModel(
    @SerializedName("securiteActeOtp") val certificate: OTPValidationCertificateToResetPasswordWsModel? = null
)
