package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * All fields are nullable. A null maxAllowedTvApps means no value was given, which differs from a
 * limit of zero.
 */
internal data class HeimdallUserProfilesV2LandLineWsModel(
    @JsonName("status") val status: String? = null,
    @JsonName("operator") val operator: String? = null,
    @JsonName("infrastructure") val infrastructure: String? = null,
    @JsonName("offerType") val offerType: String? = null,
    @JsonName("idur") val idur: String? = null,
    @JsonName("loginRadius") val loginRadius: String? = null,
    @JsonName("maxAllowedTvApps") val maxAllowedTvApps: Int? = null,
    @JsonName("zipCode") val zipCode: String? = null
)
