/*
 * Request body that carries an OTP code under the JSON key "code".
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class OTPValidationCertificateToResetPasswordWsModel(
    @SerializedName("code") val otpCode: String = ""
)
