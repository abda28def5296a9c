package com.dalrera.android.tv.live.ws.session.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * The session service's refusal: its error code (GSL001...), how long to wait before asking
 * again, and the devices already watching.
 */
data class LiveSessionErrorWsModel(
    @field:c_2("returnCode") val returnCode: String? = null,
    @field:c_2("ttlChannelScds") val ttlChannelScds: Int? = null,
    @field:c_2("waitingDelayScds") val waitingDelayScds: Int? = null,
    @field:c_2("errorCode") val errorCode: String? = null,
    @field:c_2("errorMsg") val errorMsg: String? = null,
    @field:c_2("devices") val devices: List<LiveSessionDeviceWsModel>? = null,
)
