package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Pairs id and state with the options payload; data may be null.
 */
data class GetSiCodesOptionsResponseWsModel(
        @JsonName("id") val id: String?,
        @JsonName("state") val state: String?,
        @JsonName("data") val data: GetOptionsResponseWsModel?
)
