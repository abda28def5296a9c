package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field may be null, and a rule without "regex" gives no expression to apply to the
 * password.
 */
internal data class PasswordRuleWsModel(
    @JsonName("groupe") val group: String? = null,
    // Identifiant technique de la règle
    @JsonName("code") val code: String? = null,
    @JsonName("description") val description: String? = null,

    @JsonName("message") val message: String? = null,
    // Expression régulière à appliquer au mot de passe client
    @JsonName("regex") val regex: String? = null
)
