/*
 * Gson model for the config response body, holding a list of per-service entries.
 */
package com.dalrera.android.tv.config.ws.model

import com.google.gson.annotations.SerializedName

data class GetServiceConfigResponseWsModel(
    @SerializedName("serviceConfig")
    val serviceConfig: List<ServiceConfigWsModel>
)
