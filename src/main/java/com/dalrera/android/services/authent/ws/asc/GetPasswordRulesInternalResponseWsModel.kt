/*
 * Holds the password-rules payload, an "iteration" integer and a rule list; either stays null if
 * missing.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class GetPasswordRulesInternalResponseWsModel(
    @SerializedName("iteration") val iteration: Int? = null,
    @SerializedName("regles") val rules: List<PasswordRuleWsModel>? = null
)
