package com.dalrera.android.services.welbevia.ws.model

import com.dalrera.android.services.core.internal.data.Application
import com.dalrera.android.services.core.internal.data.Device
import com.dalrera.android.services.core.internal.data.Os
import com.google.gson.annotations.SerializedName as c_2

/**
 * The request pairs the core application, device and OS data with this module's launch and display
 * context.
 */
data class InitializeRequestWsModel(
    @field:c_2("application")
    val application: Application,
    @field:c_2("device")
    val device: Device,
    @field:c_2("os")
    val os: Os,
    @field:c_2("context")
    val context: InitializeContextWsModel
)
