/*
 * Gson model that pairs an operator string with its list of type strings.
 */
package com.dalrera.android.tv.config.ws.model

import com.google.gson.annotations.SerializedName

data class OperatorConfigWsModel(
    @SerializedName("operator")
    val operator: String,
    @SerializedName("types")
    val types: List<String>
)
