package com.dalrera.android.tv.live.ws.session.model

import com.google.gson.annotations.SerializedName

/**
 * Asks the session service for the right to watch a session-controlled channel on this device.
 */
data class LiveSessionRequestWsModel(
    @field:SerializedName("channelId") val channelId: String,
    @field:SerializedName("deviceId") val deviceId: String,
    @field:SerializedName("ascId") val ascId: String,
    @field:SerializedName("token") val token: String,
    @field:SerializedName("nameDevice") val nameDevice: String,
    @field:SerializedName("app") val app: String,
    @field:SerializedName("device") val device: String,
)
