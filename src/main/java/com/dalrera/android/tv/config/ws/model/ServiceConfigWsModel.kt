/*
 * Gson model that names one service and carries its authorized and blocked operator lists.
 */
package com.dalrera.android.tv.config.ws.model

import com.google.gson.annotations.SerializedName

data class ServiceConfigWsModel(
    @SerializedName("name")
    val name: String,
    @SerializedName("access")
    val access: AccessWsModel
)
