/*
 * Body for generateOTPToResetPassword; with the provider's default Gson, a null certificate gives
 * "{}".
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class GenerateOTPToResetPasswordRequestWsModel(
    @SerializedName("securiteActeOtp") val certificate: GenerateOTPCertificateToResetPasswordWsModel? = null
)
