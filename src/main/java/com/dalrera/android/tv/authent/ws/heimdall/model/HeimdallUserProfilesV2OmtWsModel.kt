/*
 * Gson model for a v2 profile entry whose services list stays null, not empty, when the key is
 * absent.
 */
package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName

internal data class HeimdallUserProfilesV2OmtWsModel(
    @SerializedName("status") val status: String? = null,
    @SerializedName("operator") val operator: String? = null,
    @SerializedName("services") val services: List<String>? = null
)
