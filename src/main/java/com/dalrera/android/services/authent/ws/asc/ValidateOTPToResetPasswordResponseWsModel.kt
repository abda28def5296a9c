package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Outer envelope: the certificate sits under "reponse", then "acte".
 */
internal data class ValidateOTPToResetPasswordResponseWsModel(
    @JsonName("reponse") val response: ValidateOTPToChangePasswordInternalResponseWsModel? = null
)
