package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName

/**
 * Internet subscription of the Heimdall user profile: the ids of the subscription and its TV
 * landlines.
 */
data class HeimdallUserProfilesV3InternetSubscriptionWsModel(
    @field:SerializedName("siebelId")
    val siebelId: String? = null,
    @field:SerializedName("pseudo")
    val pseudo: String? = null,
    @field:SerializedName("originalSiebelId")
    val originalSiebelId: String? = null,
    @field:SerializedName("procableId")
    val procableId: String? = null,
    @field:SerializedName("landLines")
    val landLines: List<HeimdallUserProfilesV3LandLineWsModel> = listOf()
)
