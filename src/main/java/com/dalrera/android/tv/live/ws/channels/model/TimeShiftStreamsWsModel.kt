package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName

/**
 * The streams that resume a paused channel, with the window they cover.
 */
data class TimeShiftStreamsWsModel(
    @SerializedName("streams") val streams: List<ChannelStreamWsModel>? = null,
    @SerializedName("startTimestamp") val startTimestamp: Long = 0L,
    @SerializedName("endTimestamp") val endTimestamp: Long = 0L,
)
