package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName

/**
 * The streams that restart a programme from its beginning, with the window they cover.
 */
data class RestartStreamsWsModel(
    @SerializedName("streams") val streams: List<ChannelStreamWsModel>? = null,
    @SerializedName("startTimestamp") val startTimestamp: Long = 0L,
    @SerializedName("endTimestamp") val endTimestamp: Long = 0L,
)
