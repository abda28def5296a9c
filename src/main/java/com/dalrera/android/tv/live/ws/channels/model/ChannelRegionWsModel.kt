package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * code stays null when the payload omits it.
 */
data class ChannelRegionWsModel(
    @JsonName("code") val code: String? = null,
)
