/*
 * Gson model for one channel with four nullable strings; channelNumber is kept as a string, not a
 * number.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class OptionChannelWsModel(
        @SerializedName("channelNumber") val channelNumber: String?,
        @SerializedName("epgId") val epgId: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("logoUrl") val logoUrl: String?
)
