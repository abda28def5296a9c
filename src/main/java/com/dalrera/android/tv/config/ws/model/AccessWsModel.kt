/*
 * Gson model that holds two lists of operator entries, one read from "authorized" and one from
 * "blocked".
 */
package com.dalrera.android.tv.config.ws.model

import com.google.gson.annotations.SerializedName

data class AccessWsModel(
    @SerializedName("authorized")
    val authorized: List<OperatorConfigWsModel>,
    @SerializedName("blocked")
    val blocked: List<OperatorConfigWsModel>
)
