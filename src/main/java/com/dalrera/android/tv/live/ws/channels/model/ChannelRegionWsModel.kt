package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName

/**
 * Wraps the region code Gson reads from the "code" key, left null when absent.
 */
data class ChannelRegionWsModel(
    @SerializedName("code") val code: String? = null,
)
