/*
 * Holds the context of one event as a Gson-mapped JSON object: a nullable identity and line, a
 * required event name and integer launch, and a list of display entries.
 */
package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Callers that give no parameters send an empty map instead of null.
 */
data class OnEventContextWsModel(
    @SerializedName("identity")
    val identity: String?,
    @SerializedName("line")
    val line: String?,
    @SerializedName("event")
    val event: String,
    @SerializedName("launch")
    val launch: Int,
    @SerializedName("displays")
    val displays: List<DisplaysWsModel>,
    @SerializedName("parameters")
    val parameters: Map<String, String> = emptyMap()
)
