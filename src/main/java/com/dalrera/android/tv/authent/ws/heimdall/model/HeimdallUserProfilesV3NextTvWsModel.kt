package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName

/**
 * TV NextTV Profile retrieved from the Heimdall User Profile
 * @property status The status of the NextTV
 * @property nexttvId The id of the NextTV
 * @property operator The operator of the NextTV
 * @property tv Is Tv feature activated
 */
data class HeimdallUserProfilesV3NextTvWsModel(
    @SerializedName("status") val status: String? = null,
    @SerializedName("nexttvId") val nexttvId: String? = null,
    @SerializedName("operator") val operator: String? = null,
    @SerializedName("tv") val tv: Boolean? = null
)
