package com.dalrera.android.tv.live.ws.session.model

import com.google.gson.annotations.SerializedName

/**
 * Session device web service model DTO
 */
data class LiveSessionDeviceWsModel(
    @field:SerializedName("nameDevice") val nameDevice: String? = null,
    @field:SerializedName("device") val device: String? = null,
    @field:SerializedName("app") val app: String? = null
)
