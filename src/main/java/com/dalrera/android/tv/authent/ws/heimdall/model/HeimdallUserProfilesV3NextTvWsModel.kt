package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * TV NextTV Profile retrieved from the Heimdall User Profile
 * @property status The status of the NextTV
 * @property nexttvId The id of the NextTV
 * @property operator The operator of the NextTV
 * @property tv Is Tv feature activated
 */
data class HeimdallUserProfilesV3NextTvWsModel(
    @c_2("status") val status: String? = null,
    @c_2("nexttvId") val nexttvId: String? = null,
    @c_2("operator") val operator: String? = null,
    @c_2("tv") val tv: Boolean? = null
)
