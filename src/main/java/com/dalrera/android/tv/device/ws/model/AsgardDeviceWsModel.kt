package com.dalrera.android.tv.device.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Only deviceId is required. Every other field is nullable with a null default, so callers must
 * handle missing values.
 */
data class AsgardDeviceWsModel (
    @c_2("deviceId") var deviceId: String,
    @c_2("deviceName") var deviceName: String? = null,
    @c_2("deviceType") var deviceType: String? = null,
    @c_2("osName") var osName: String? = null,
    @c_2("osVersion") var osVersion: String? = null,
    @c_2("resolution") var resolution: String? = null,
    @c_2("description") var description: String? = null,
    @c_2("logon") var logon: String? = null
)
