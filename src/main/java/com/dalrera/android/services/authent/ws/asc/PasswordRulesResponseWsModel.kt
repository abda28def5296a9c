/*
 * Gson wrapper whose "reponse" key holds the password rules list, or null when the key is missing.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class PasswordRulesResponseWsModel(
    @SerializedName("reponse") val response: PasswordRulesListWsModel? = null
)
