/*
 * Request body holding the new password, which Gson writes under the key "nouveauMotDePasse".
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class ResetPasswordRequestWsModel(
    @SerializedName("nouveauMotDePasse") val newPassword: String
)
