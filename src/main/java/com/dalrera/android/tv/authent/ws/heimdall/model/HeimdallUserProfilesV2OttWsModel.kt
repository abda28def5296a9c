/*
 * Gson model for a v2 profile entry holding only a status and an operator, both nullable.
 */
package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName

internal data class HeimdallUserProfilesV2OttWsModel(
    @SerializedName("status") val status: String? = null,
    @SerializedName("operator") val operator: String? = null
)
