package com.dalrera.android.tv.device.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields are required and sent together in the body.
 */
data class AsgardDeleteDeviceRequestWsModel(
    @c_2("deviceId") var deviceId: String,
    @c_2("token") var token: String
)
