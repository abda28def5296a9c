package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

/**
 * This V2 rule carries only a code and a message, with no regex.
 */
internal data class PasswordRuleV2WsModel(
    // Identifiant technique de la règle
    @SerializedName("code") var code: String? = null,
    // Message explicite de la règle
    @SerializedName("message") var message: String? = null
)
