package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName

/**
 * Asks for the default TV configuration (channel order) of a place.
 */
data class ChannelsConfigRequestWsModel(
    @SerializedName("zipCode") val zipCode: String? = null,
    @SerializedName("departmentCode") val departmentCode: String? = null,
)
