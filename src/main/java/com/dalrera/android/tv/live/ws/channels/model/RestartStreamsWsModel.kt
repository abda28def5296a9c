package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * The streams that restart a programme from its beginning, with the window they cover.
 */
data class RestartStreamsWsModel(
    @JsonName("streams") val streams: List<ChannelStreamWsModel>? = null,
    @JsonName("startTimestamp") val startTimestamp: Long = 0L,
    @JsonName("endTimestamp") val endTimestamp: Long = 0L,
)
