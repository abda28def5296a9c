package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName as JsonName

/**
 * A null certificate is left out of the JSON, because Gson skips null fields by default.
 */
internal data class GenerateOTPToResetPasswordRequestWsModel(
    @JsonName("securiteActeOtp") val certificate: GenerateOTPCertificateToResetPasswordWsModel? = null
)
