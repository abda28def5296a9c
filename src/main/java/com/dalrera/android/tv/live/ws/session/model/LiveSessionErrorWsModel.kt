package com.dalrera.android.tv.live.ws.session.model

import com.google.gson.annotations.SerializedName

/**
 * The session service's refusal: its error code (GSL001...), how long to wait before asking
 * again, and the devices already watching.
 */
data class LiveSessionErrorWsModel(
    @field:SerializedName("returnCode") val returnCode: String? = null,
    @field:SerializedName("ttlChannelScds") val ttlChannelScds: Int? = null,
    @field:SerializedName("waitingDelayScds") val waitingDelayScds: Int? = null,
    @field:SerializedName("errorCode") val errorCode: String? = null,
    @field:SerializedName("errorMsg") val errorMsg: String? = null,
    @field:SerializedName("devices") val devices: List<LiveSessionDeviceWsModel>? = null,
)
