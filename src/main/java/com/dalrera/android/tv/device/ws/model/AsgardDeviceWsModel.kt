/*
 * Gson model for one entry in the device list. Only deviceId is declared non-null. Name, type, OS
 * name and version, resolution, description and logon are optional strings that default to null.
 */
package com.dalrera.android.tv.device.ws.model

import com.google.gson.annotations.SerializedName

data class AsgardDeviceWsModel (
    @SerializedName("deviceId") var deviceId: String,
    @SerializedName("deviceName") var deviceName: String? = null,
    @SerializedName("deviceType") var deviceType: String? = null,
    @SerializedName("osName") var osName: String? = null,
    @SerializedName("osVersion") var osVersion: String? = null,
    @SerializedName("resolution") var resolution: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("logon") var logon: String? = null
)
