/*
 * Request body for deleting a device, which Gson writes out as deviceId and token.
 */
package com.dalrera.android.tv.device.ws.model

import com.google.gson.annotations.SerializedName

data class AsgardDeleteDeviceRequestWsModel(
    @SerializedName("deviceId") var deviceId: String,
    @SerializedName("token") var token: String
)
