package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * All fields are nullable, so msisdn may be absent.
 */
internal data class HeimdallUserProfilesV2MobileLineWsModel(
    @JsonName("status") val status: String? = null,
    @JsonName("msisdn") val msisdn: String? = null,
    @JsonName("operator") val operator: String? = null
)
