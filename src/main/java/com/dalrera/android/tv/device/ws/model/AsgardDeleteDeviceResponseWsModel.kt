/*
 * Gson model for the delete reply, where ascId is null when the reply leaves it out.
 */
package com.dalrera.android.tv.device.ws.model

import com.google.gson.annotations.SerializedName

data class AsgardDeleteDeviceResponseWsModel(

    @SerializedName("ascId")
    var ascId: String? = null
)
