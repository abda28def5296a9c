package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * TV Landline Profile retrieved from the Heimdall User Profile
 * @property status The status of the line
 * @property activationDate The activation date of the line
 * @property operator The operator of the line
 * @property infrastructure The infrastructure of the line
 * @property offerType The offer type of the line
 * @property loginRadius The login radius of the line
 * @property idur The idur of the line
 * @property zipCode The zip code of the line
 * @property maxAllowedTvApps The max number of tv apps allowed on the line
 * @property maxAllowedMainTvApps The max number of main tv apps allowed on the line
 * @property npvr Is npvr feature activated
 * @property tv Is Tv feature activated
 */
data class HeimdallUserProfilesV3LandLineWsModel(
    @c_2("status") val status: String? = null,
    @c_2("activationDate") val activationDate: Long? = null,
    @c_2("operator") val operator: String? = null,
    @c_2("infrastructure") val infrastructure: String? = null,
    @c_2("offerType") val offerType: String? = null,
    @c_2("loginRadius") val loginRadius: String? = null,
    @c_2("idur") val idur: String? = null,
    @c_2("zipCode") val zipCode: String? = null,
    @c_2("maxAllowedTvApps") val maxAllowedTvApps: Int? = null,
    @c_2("maxAllowedMainTvApps") val maxAllowedMainTvApps: Int? = null,
    @c_2("npvr") val npvr: Boolean? = null,
    @c_2("tv") val tv: Boolean? = null
)
