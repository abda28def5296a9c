package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is required and non-null; the date and version are plain strings and are not parsed
 * here.
 */
data class DisplaysWsModel(
    @field:c_2("id")
    val id: String,
    @field:c_2("closedForever")
    val closedForever: Boolean,
    @field:c_2("closedByUser")
    val closedByUser: Boolean,
    @field:c_2("displayedAtDate")
    val displayedAtDate: String,
    @field:c_2("displayedAtLaunch")
    val displayedAtLaunch: Int,
    @field:c_2("displayedAtVersion")
    val displayedAtVersion: String,
    @field:c_2("displayedCount")
    val displayedCount: Int
)
