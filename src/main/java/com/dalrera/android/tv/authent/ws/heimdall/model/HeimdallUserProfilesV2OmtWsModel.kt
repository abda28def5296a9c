package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Same shape as the NextTv model: services may be null or empty.
 */
internal data class HeimdallUserProfilesV2OmtWsModel(
    @JsonName("status") val status: String? = null,
    @JsonName("operator") val operator: String? = null,
    @JsonName("services") val services: List<String>? = null
)
