package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName

/**
 * User profile of the version 2 service: the account's lines by kind and its logins.
 */
internal data class HeimdallUserProfilesV2WsModel(
    @SerializedName("ascId") val ascId: String? = null,
    @SerializedName("landLines") val landLines: List<HeimdallUserProfilesV2LandLineWsModel>? = null,
    @SerializedName("mobileLines") val mobileLines: List<HeimdallUserProfilesV2MobileLineWsModel>? = null,
    @SerializedName("ott") val ott: HeimdallUserProfilesV2OttWsModel? = null,
    @SerializedName("omt") val omt: HeimdallUserProfilesV2OmtWsModel? = null,
    @SerializedName("nexttv") val nexttv: HeimdallUserProfilesV2NextTvWsModel? = null,
    @SerializedName("logins") val logins: List<String>? = null
)
