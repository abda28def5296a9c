package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName as JsonName

/**
 * This V2 rule carries only a code and a message, with no regex.
 */
internal data class PasswordRuleV2WsModel(
    // Identifiant technique de la règle
    @JsonName("code") var code: String? = null,
    // Message explicite de la règle
    @JsonName("message") var message: String? = null
)
