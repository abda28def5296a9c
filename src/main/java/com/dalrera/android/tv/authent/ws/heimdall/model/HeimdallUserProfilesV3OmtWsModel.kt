package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * TV OMT Profile retrieved from the Heimdall User Profile
 * @property status The status of the OMT
 * @property omtId The id of the OMT
 * @property operator The operator of the OMT
 * @property tv Is Tv feature activated
 */
data class HeimdallUserProfilesV3OmtWsModel(
    @c_2("status") val status: String? = null,
    @c_2("omtId") val omtId: String? = null,
    @c_2("operator") val operator: String? = null,
    @c_2("tv") val tv: Boolean? = null
)
