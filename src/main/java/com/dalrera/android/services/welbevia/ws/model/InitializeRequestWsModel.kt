/*
 * Forms the initialize request body, combining application, device and OS data with the context
 * model under four JSON keys.
 */
package com.dalrera.android.services.welbevia.ws.model

import com.dalrera.android.services.core.internal.data.Application
import com.dalrera.android.services.core.internal.data.Device
import com.dalrera.android.services.core.internal.data.Os
import com.google.gson.annotations.SerializedName

/**
 * All four parts are required, non-null constructor values.
 */
data class InitializeRequestWsModel(
    @field:SerializedName("application")
    val application: Application,
    @field:SerializedName("device")
    val device: Device,
    @field:SerializedName("os")
    val os: Os,
    @field:SerializedName("context")
    val context: InitializeContextWsModel
)
