package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * The default TV configuration of a place: its channels, each with a score.
 */
data class TvConfigWsModel(
    @JsonName("id") val id: String? = null,
    @JsonName("departmentCode") val departmentCode: String? = null,
    @JsonName("departmentName") val departmentName: String? = null,
    @JsonName("zipCode") val zipCode: String? = null,
    @JsonName("tvChannels") val tvChannels: List<TvChannelConfigWsModel>? = null,
)

data class TvChannelConfigWsModel(
    @JsonName("epgId") val epgId: String? = null,
    @JsonName("serviceId") val serviceId: String? = null,
    @JsonName("score") val score: Int = 0,
)
