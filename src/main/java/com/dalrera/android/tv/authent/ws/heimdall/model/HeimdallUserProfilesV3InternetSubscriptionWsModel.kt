package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Internet subscription of the Heimdall user profile: the ids of the subscription and its TV
 * landlines.
 */
data class HeimdallUserProfilesV3InternetSubscriptionWsModel(
    @field:JsonName("siebelId")
    val siebelId: String? = null,
    @field:JsonName("pseudo")
    val pseudo: String? = null,
    @field:JsonName("originalSiebelId")
    val originalSiebelId: String? = null,
    @field:JsonName("procableId")
    val procableId: String? = null,
    @field:JsonName("landLines")
    val landLines: List<HeimdallUserProfilesV3LandLineWsModel> = listOf()
)
