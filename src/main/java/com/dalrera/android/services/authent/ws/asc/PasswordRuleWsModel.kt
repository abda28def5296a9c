package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

/**
 * Every field may be null, and a rule without "regex" gives no expression to apply to the
 * password.
 */
internal data class PasswordRuleWsModel(
    @SerializedName("groupe") val group: String? = null,
    // Identifiant technique de la règle
    @SerializedName("code") val code: String? = null,
    @SerializedName("description") val description: String? = null,

    @SerializedName("message") val message: String? = null,
    // Expression régulière à appliquer au mot de passe client
    @SerializedName("regex") val regex: String? = null
)
