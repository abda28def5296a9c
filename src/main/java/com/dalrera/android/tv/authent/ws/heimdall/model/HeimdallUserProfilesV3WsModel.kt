package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * internetSubscriptions and mobileLines default to empty lists and are non-null, while logins and
 * suggestedLogins default to null, so only those two lists need a null check.
 */
data class HeimdallUserProfilesV3WsModel(
    @field:JsonName("status")
    val status: String? = null,
    @field:JsonName("ascId")
    val ascId: String? = null,
    @field:JsonName("ott")
    val ott: HeimdallUserProfilesV3OttWsModel? = null,
    @field:JsonName("omt")
    val omt: HeimdallUserProfilesV3OmtWsModel? = null,
    @field:JsonName("nexttv")
    val nexttv: HeimdallUserProfilesV3NextTvWsModel? = null,
    @field:JsonName("internetSubscriptions")
    val internetSubscriptions: List<HeimdallUserProfilesV3InternetSubscriptionWsModel> = listOf(),
    @field:JsonName("mobileLines")
    val mobileLines: List<HeimdallUserProfilesV3MobileLineWsModel> = listOf(),
    @field:JsonName("logins")
    val logins: List<String>? = null,
    @field:JsonName("suggestedLogins")
    val suggestedLogins: List<String>? = null
)
