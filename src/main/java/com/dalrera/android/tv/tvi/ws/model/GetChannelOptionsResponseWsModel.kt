package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Same envelope shape, but every field, including id and state, is nullable.
 */
data class GetChannelOptionsResponseWsModel (
    @JsonName("id") val id: String?,
    @JsonName("state") val state: String?,
    @JsonName("data") val data: GetOptionsResponseWsModel?
)
