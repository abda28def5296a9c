package com.dalrera.android.tv.live.ws.channels.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Asks for the default TV configuration (channel order) of a place.
 */
data class ChannelsConfigRequestWsModel(
    @JsonName("zipCode") val zipCode: String? = null,
    @JsonName("departmentCode") val departmentCode: String? = null,
)
