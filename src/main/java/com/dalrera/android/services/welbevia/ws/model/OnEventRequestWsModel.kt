package com.dalrera.android.services.welbevia.ws.model

import com.dalrera.android.services.core.internal.data.Application
import com.dalrera.android.services.core.internal.data.Device
import com.dalrera.android.services.core.internal.data.Os
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Request body that pairs application, device and OS data with the event context. None of the four
 * fields is optional.
 */
data class OnEventRequestWsModel(
    @JsonName("application")
    val application: Application,
    @JsonName("device")
    val device: Device,
    @JsonName("os")
    val os: Os,
    @JsonName("context")
    val context: OnEventContextWsModel
)
