package com.dalrera.android.tv.live.ws.session.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Asks the session service for the right to watch a session-controlled channel on this device.
 */
data class LiveSessionRequestWsModel(
    @field:c_2("channelId") val channelId: String,
    @field:c_2("deviceId") val deviceId: String,
    @field:c_2("ascId") val ascId: String,
    @field:c_2("token") val token: String,
    @field:c_2("nameDevice") val nameDevice: String,
    @field:c_2("app") val app: String,
    @field:c_2("device") val device: String,
)
