package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName

/**
 * Holds one flag each for npvr, time shift and start over. Every parameter has a default, so
 * Kotlin emits a no-arg constructor that Gson uses, and any missing flag stays false.
 */
data class AntiFastForwardWsModel(
    @SerializedName("npvr") val npvr: Boolean = false,
    @SerializedName("timeShift") val timeShift: Boolean = false,
    @SerializedName("startOver") val startOver: Boolean = false,
)
