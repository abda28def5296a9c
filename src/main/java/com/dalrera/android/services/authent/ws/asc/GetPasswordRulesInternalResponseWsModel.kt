package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Both fields default to null, so the "iteration" and "regles" keys may be missing.
 */
internal data class GetPasswordRulesInternalResponseWsModel(
    @JsonName("iteration") val iteration: Int? = null,
    @JsonName("regles") val rules: List<PasswordRuleWsModel>? = null
)
