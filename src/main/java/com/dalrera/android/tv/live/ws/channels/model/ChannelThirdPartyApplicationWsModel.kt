package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName

/**
 * Carries the third-party application id from the "id" key, left null when absent.
 */
data class ChannelThirdPartyApplicationWsModel(
    @SerializedName("id") val id: String? = null,
)
