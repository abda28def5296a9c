package com.dalrera.android.services.authent.ws.asc

import json.JsonName

/**
 * Outer envelope: the certificate sits under "reponse", then "acte".
 */
internal data class ValidateOTPToResetPasswordResponseWsModel(
    @JsonName("reponse") val response: ValidateOTPToChangePasswordInternalResponseWsModel? = null
)
