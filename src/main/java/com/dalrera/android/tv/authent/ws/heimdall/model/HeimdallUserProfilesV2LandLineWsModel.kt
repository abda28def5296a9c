/*
 * Gson model for a landline entry of the v2 user profiles response. Every field is nullable with a
 * null default, so a missing JSON key leaves null and callers must check each one.
 */
package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName

/**
 * maxAllowedTvApps is the only numeric field, and an absent key gives null rather than zero.
 */
internal data class HeimdallUserProfilesV2LandLineWsModel(
    @SerializedName("status") val status: String? = null,
    @SerializedName("operator") val operator: String? = null,
    @SerializedName("infrastructure") val infrastructure: String? = null,
    @SerializedName("offerType") val offerType: String? = null,
    @SerializedName("idur") val idur: String? = null,
    @SerializedName("loginRadius") val loginRadius: String? = null,
    @SerializedName("maxAllowedTvApps") val maxAllowedTvApps: Int? = null,
    @SerializedName("zipCode") val zipCode: String? = null
)
