package com.dalrera.android.tv.device.ws.model

import je.c_2

/**
 * Both fields are required and sent together in the body.
 */
data class AsgardDeleteDeviceRequestWsModel(
    @c_2("deviceId") var deviceId: String,
    @c_2("token") var token: String
)
