/*
 * Payload of the channel-options envelope: a nullable bouquet list and an optional siCodeContent
 * block.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class GetOptionsResponseWsModel(
    @SerializedName("bouquets")val bouquets: List<OptionWsModel>?,
    @SerializedName("siCodeContent") val siCodeContent: SiCodeContentWsModel?
)
