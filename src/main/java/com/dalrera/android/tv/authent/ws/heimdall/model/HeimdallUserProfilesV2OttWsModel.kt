package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Carries only status and operator, both nullable, with no service list.
 */
internal data class HeimdallUserProfilesV2OttWsModel(
    @JsonName("status") val status: String? = null,
    @JsonName("operator") val operator: String? = null
)
