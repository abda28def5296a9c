package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * All fields are nullable and default to null, so callers must handle each one being absent.
 */
data class HeimdallUserProfilesV3OttWsModel(
    @field:JsonName("status")
    val status: String? = null,
    @field:JsonName("ottId")
    val ottId: String? = null,
    @field:JsonName("operator")
    val operator: String? = null,
    @field:JsonName("tv")
    val tv: Boolean? = null
)
