package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName

/**
 * TV OMT Profile retrieved from the Heimdall User Profile
 * @property status The status of the OMT
 * @property omtId The id of the OMT
 * @property operator The operator of the OMT
 * @property tv Is Tv feature activated
 */
data class HeimdallUserProfilesV3OmtWsModel(
    @SerializedName("status") val status: String? = null,
    @SerializedName("omtId") val omtId: String? = null,
    @SerializedName("operator") val operator: String? = null,
    @SerializedName("tv") val tv: Boolean? = null
)
