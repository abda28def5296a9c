package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * id stays null when the payload omits it.
 */
data class ChannelThirdPartyApplicationWsModel(
    @JsonName("id") val id: String? = null,
)
