package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName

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
    @SerializedName("status") val status: String? = null,
    @SerializedName("activationDate") val activationDate: Long? = null,
    @SerializedName("operator") val operator: String? = null,
    @SerializedName("infrastructure") val infrastructure: String? = null,
    @SerializedName("offerType") val offerType: String? = null,
    @SerializedName("loginRadius") val loginRadius: String? = null,
    @SerializedName("idur") val idur: String? = null,
    @SerializedName("zipCode") val zipCode: String? = null,
    @SerializedName("maxAllowedTvApps") val maxAllowedTvApps: Int? = null,
    @SerializedName("maxAllowedMainTvApps") val maxAllowedMainTvApps: Int? = null,
    @SerializedName("npvr") val npvr: Boolean? = null,
    @SerializedName("tv") val tv: Boolean? = null
)
