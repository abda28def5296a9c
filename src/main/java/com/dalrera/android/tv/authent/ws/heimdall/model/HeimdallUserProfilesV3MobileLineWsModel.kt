package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName

/**
 * TV Mobile Line Profile retrieved from the Heimdall User Profile
 * @property status The status of the line
 * @property activationDate The activation date of the line
 * @property msisdn The msisdn of the line
 * @property pseudo The pseudo of the line
 * @property operator The operator of the line
 * @property tv Is Tv feature activated
 */
data class HeimdallUserProfilesV3MobileLineWsModel(
    @SerializedName("status") val status: String? = null,
    @SerializedName("activationDate") val activationDate: Long? = null,
    @SerializedName("msisdn") val msisdn: String? = null,
    @SerializedName("pseudo") val pseudo: String? = null,
    @SerializedName("operator") val operator: String? = null,
    @SerializedName("tv") val tv: Boolean? = null
)
