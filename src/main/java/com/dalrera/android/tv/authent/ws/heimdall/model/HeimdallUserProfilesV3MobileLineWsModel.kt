package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as c_2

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
    @c_2("status") val status: String? = null,
    @c_2("activationDate") val activationDate: Long? = null,
    @c_2("msisdn") val msisdn: String? = null,
    @c_2("pseudo") val pseudo: String? = null,
    @c_2("operator") val operator: String? = null,
    @c_2("tv") val tv: Boolean? = null
)
