package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

/**
 * @param oldPassword ancienMotDePasse
 * @param newPassword nouveauMotDePasse
 */
internal data class ChangePasswordRequestWsModel(
    @SerializedName("ancienMotDePasse") val oldPassword: String,
    @SerializedName("nouveauMotDePasse") val newPassword: String
)
