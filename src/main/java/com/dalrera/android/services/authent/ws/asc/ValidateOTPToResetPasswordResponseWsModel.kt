/*
 * Gson model whose reponse field nests the model holding the acte certificate.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class ValidateOTPToResetPasswordResponseWsModel(
    @SerializedName("reponse") val response: ValidateOTPToChangePasswordInternalResponseWsModel? = null
)
