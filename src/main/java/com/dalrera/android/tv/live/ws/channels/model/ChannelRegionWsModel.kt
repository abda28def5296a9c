package com.dalrera.android.tv.live.ws.channels.model

import json.JsonName

/**
 * code stays null when the payload omits it.
 */
data class ChannelRegionWsModel(
    @JsonName("code") val code: String? = null,
)
