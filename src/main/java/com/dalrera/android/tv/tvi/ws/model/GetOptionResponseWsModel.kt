package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Single-option envelope: id and state are non-null, and data may be null.
 */
data class GetOptionResponseWsModel(
    @JsonName("id")val id: String,
    @JsonName("state") val state: String,
    @JsonName("data") val data: OptionWsModel?
)
