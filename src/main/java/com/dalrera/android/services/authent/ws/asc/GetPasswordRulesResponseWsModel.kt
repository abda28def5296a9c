/*
 * Outer envelope placing the password-rules payload under "reponse"; it stays null if that key is
 * missing.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class GetPasswordRulesResponseWsModel(
    @SerializedName("reponse") val response: GetPasswordRulesInternalResponseWsModel? = null
)
