package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * channelNumber stays a String, and any of the four fields may be null.
 */
data class OptionChannelWsModel(
        @JsonName("channelNumber") val channelNumber: String?,
        @JsonName("epgId") val epgId: String?,
        @JsonName("name") val name: String?,
        @JsonName("logoUrl") val logoUrl: String?
)
