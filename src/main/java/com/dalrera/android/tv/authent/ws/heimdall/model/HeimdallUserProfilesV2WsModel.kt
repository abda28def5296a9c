package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * User profile of the version 2 service: the account's lines by kind and its logins.
 */
internal data class HeimdallUserProfilesV2WsModel(
    @JsonName("ascId") val ascId: String? = null,
    @JsonName("landLines") val landLines: List<HeimdallUserProfilesV2LandLineWsModel>? = null,
    @JsonName("mobileLines") val mobileLines: List<HeimdallUserProfilesV2MobileLineWsModel>? = null,
    @JsonName("ott") val ott: HeimdallUserProfilesV2OttWsModel? = null,
    @JsonName("omt") val omt: HeimdallUserProfilesV2OmtWsModel? = null,
    @JsonName("nexttv") val nexttv: HeimdallUserProfilesV2NextTvWsModel? = null,
    @JsonName("logins") val logins: List<String>? = null
)
