package com.dalrera.android.tv.device.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * ascId is nullable and defaults to null, so callers must handle its absence.
 */
data class AsgardDeleteDeviceResponseWsModel(

    @c_2("ascId")
    var ascId: String? = null
)
