/*
 * Bundles the application, device and os descriptions with an OnEventContextWsModel into one
 * request body that Gson writes under the keys application, device, os and context.
 */
package com.dalrera.android.services.welbevia.ws.model

import com.dalrera.android.services.core.internal.data.Application
import com.dalrera.android.services.core.internal.data.Device
import com.dalrera.android.services.core.internal.data.Os
import com.google.gson.annotations.SerializedName

/**
 * All four parts are non-null, so each must be built before the request exists.
 */
data class OnEventRequestWsModel(
    @SerializedName("application")
    val application: Application,
    @SerializedName("device")
    val device: Device,
    @SerializedName("os")
    val os: Os,
    @SerializedName("context")
    val context: OnEventContextWsModel
)
