package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * A null services list differs from an empty one, so callers must handle both.
 */
internal data class HeimdallUserProfilesV2NextTvWsModel(
    @JsonName("status") val status: String? = null,
    @JsonName("operator") val operator: String? = null,
    @JsonName("services") val services: List<String>? = null
)
