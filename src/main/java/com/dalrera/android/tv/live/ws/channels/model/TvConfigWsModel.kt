/*
 * Models of a place's default TV configuration. Absent keys read as null, and an absent channel
 * score reads as 0.
 */
package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName

/**
 * The default TV configuration of a place: its channels, each with a score.
 */
data class TvConfigWsModel(
    @SerializedName("id") val id: String? = null,
    @SerializedName("departmentCode") val departmentCode: String? = null,
    @SerializedName("departmentName") val departmentName: String? = null,
    @SerializedName("zipCode") val zipCode: String? = null,
    @SerializedName("tvChannels") val tvChannels: List<TvChannelConfigWsModel>? = null,
)

/**
 * One channel of the configuration, given by its guide and service ids, with a score that is 0
 * when the key is absent.
 */
data class TvChannelConfigWsModel(
    @SerializedName("epgId") val epgId: String? = null,
    @SerializedName("serviceId") val serviceId: String? = null,
    @SerializedName("score") val score: Int = 0,
)
