/*
 * Gson model for a mobile line entry of the v2 user profiles, where every field may be null.
 */
package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName

internal data class HeimdallUserProfilesV2MobileLineWsModel(
    @SerializedName("status") val status: String? = null,
    @SerializedName("msisdn") val msisdn: String? = null,
    @SerializedName("operator") val operator: String? = null
)
