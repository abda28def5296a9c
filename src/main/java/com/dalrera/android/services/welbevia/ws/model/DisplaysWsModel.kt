/*
 * Describes one display record as JSON, keyed by id, with closure flags and the date, launch,
 * version and count recorded for it.
 */
package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName

/**
 * All seven fields are required, non-null constructor values.
 */
data class DisplaysWsModel(
    @field:SerializedName("id")
    val id: String,
    @field:SerializedName("closedForever")
    val closedForever: Boolean,
    @field:SerializedName("closedByUser")
    val closedByUser: Boolean,
    @field:SerializedName("displayedAtDate")
    val displayedAtDate: String,
    @field:SerializedName("displayedAtLaunch")
    val displayedAtLaunch: Int,
    @field:SerializedName("displayedAtVersion")
    val displayedAtVersion: String,
    @field:SerializedName("displayedCount")
    val displayedCount: Int
)
