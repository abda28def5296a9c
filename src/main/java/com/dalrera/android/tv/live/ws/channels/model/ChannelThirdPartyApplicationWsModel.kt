package com.dalrera.android.tv.live.ws.channels.model

import json.JsonName

/**
 * id stays null when the payload omits it.
 */
data class ChannelThirdPartyApplicationWsModel(
    @JsonName("id") val id: String? = null,
)
