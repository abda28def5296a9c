/*
 * Maps the top-level user profiles payload through Gson, nesting the ott, omt and nexttv objects
 * and listing internet subscriptions and mobile lines, while both login lists stay null when
 * absent.
 */
package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use; the
 * two subscription lists therefore start empty, not null, when their keys are missing.
 */
data class HeimdallUserProfilesV3WsModel(
    @field:SerializedName("status")
    val status: String? = null,
    @field:SerializedName("ascId")
    val ascId: String? = null,
    @field:SerializedName("ott")
    val ott: HeimdallUserProfilesV3OttWsModel? = null,
    @field:SerializedName("omt")
    val omt: HeimdallUserProfilesV3OmtWsModel? = null,
    @field:SerializedName("nexttv")
    val nexttv: HeimdallUserProfilesV3NextTvWsModel? = null,
    @field:SerializedName("internetSubscriptions")
    val internetSubscriptions: List<HeimdallUserProfilesV3InternetSubscriptionWsModel> = listOf(),
    @field:SerializedName("mobileLines")
    val mobileLines: List<HeimdallUserProfilesV3MobileLineWsModel> = listOf(),
    @field:SerializedName("logins")
    val logins: List<String>? = null,
    @field:SerializedName("suggestedLogins")
    val suggestedLogins: List<String>? = null
)
