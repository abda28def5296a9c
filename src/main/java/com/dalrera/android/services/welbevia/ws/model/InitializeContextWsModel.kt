/*
 * Carries the request context: an optional identity and line, a launch number and the display
 * records.
 */
package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Only identity and line accept null.
 */
data class InitializeContextWsModel(
    @field:SerializedName("identity")
    val identity: String?,
    @field:SerializedName("line")
    val line: String?,
    @field:SerializedName("launch")
    val launch: Int,
    @field:SerializedName("displays")
    val displays: List<DisplaysWsModel>
)
