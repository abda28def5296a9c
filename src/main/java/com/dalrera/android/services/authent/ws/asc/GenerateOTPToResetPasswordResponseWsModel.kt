/*
 * Wraps the OTP-generation reply payload, which Gson reads from the "reponse" key and leaves null
 * when absent.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class GenerateOTPToResetPasswordResponseWsModel(
    @SerializedName("reponse") val response: GenerateOTPToChangePasswordInternalResponseWsModel? = null
)
