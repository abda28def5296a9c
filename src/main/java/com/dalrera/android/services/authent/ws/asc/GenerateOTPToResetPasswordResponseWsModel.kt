package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName as JsonName

/**
 * The payload sits under the key "reponse" and stays null when that key is absent.
 */
internal data class GenerateOTPToResetPasswordResponseWsModel(
    @JsonName("reponse") val response: GenerateOTPToChangePasswordInternalResponseWsModel? = null
)
