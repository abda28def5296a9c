package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Both bouquets and siCodeContent may be null, independently of each other.
 */
data class GetOptionsResponseWsModel(
    @JsonName("bouquets")val bouquets: List<OptionWsModel>?,
    @JsonName("siCodeContent") val siCodeContent: SiCodeContentWsModel?
)
