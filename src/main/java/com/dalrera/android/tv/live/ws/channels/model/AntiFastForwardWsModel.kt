package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Each flag reads as false when its key is absent.
 */
data class AntiFastForwardWsModel(
    @JsonName("npvr") val npvr: Boolean = false,
    @JsonName("timeShift") val timeShift: Boolean = false,
    @JsonName("startOver") val startOver: Boolean = false,
)
