package com.dalrera.android.tv.config.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Body returned by getServiceConfig: one entry per named service.
 */
data class GetServiceConfigResponseWsModel(
    @c_2("serviceConfig")
    val serviceConfig: List<ServiceConfigWsModel>
)
