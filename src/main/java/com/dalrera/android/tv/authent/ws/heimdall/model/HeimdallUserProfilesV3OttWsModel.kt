/*
 * Holds the "ott" object of a user profiles payload as read by Gson; every field is nullable and
 * stays null when its key is absent.
 */
package com.dalrera.android.tv.authent.ws.heimdall.model

import com.google.gson.annotations.SerializedName

data class HeimdallUserProfilesV3OttWsModel(
    @field:SerializedName("status")
    val status: String? = null,
    @field:SerializedName("ottId")
    val ottId: String? = null,
    @field:SerializedName("operator")
    val operator: String? = null,
    @field:SerializedName("tv")
    val tv: Boolean? = null
)
