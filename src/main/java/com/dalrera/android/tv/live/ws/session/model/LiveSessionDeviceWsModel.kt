package com.dalrera.android.tv.live.ws.session.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Session device web service model DTO
 */
data class LiveSessionDeviceWsModel(
    @field:c_2("nameDevice") val nameDevice: String? = null,
    @field:c_2("device") val device: String? = null,
    @field:c_2("app") val app: String? = null
)
