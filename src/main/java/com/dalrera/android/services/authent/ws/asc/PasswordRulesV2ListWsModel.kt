/*
 * Lists version-two password rules, which Gson reads from "regles"; null when the key is absent.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class PasswordRulesV2ListWsModel(
    @SerializedName("regles") val rules: List<PasswordRuleV2WsModel>? = null
)
