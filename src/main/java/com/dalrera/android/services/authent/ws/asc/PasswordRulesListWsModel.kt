/*
 * Gson model for the "regles" list of password rules; null when absent.
 */
package com.dalrera.android.services.authent.ws.asc

import com.google.gson.annotations.SerializedName

internal data class PasswordRulesListWsModel(
    @SerializedName("regles") val rules: List<PasswordRuleWsModel>? = null
)
