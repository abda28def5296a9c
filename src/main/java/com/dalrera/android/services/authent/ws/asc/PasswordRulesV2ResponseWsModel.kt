/*
 * Outer envelope placing the version-two rule list under "reponse"; it stays null if missing.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class PasswordRulesV2ResponseWsModel(
    @SerializedName("reponse") val response: PasswordRulesV2ListWsModel? = null
)
