package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName as JsonName

/**
 * @param oldPassword ancienMotDePasse
 * @param newPassword nouveauMotDePasse
 */
internal data class ChangePasswordRequestWsModel(
    @JsonName("ancienMotDePasse") val oldPassword: String,
    @JsonName("nouveauMotDePasse") val newPassword: String
)
