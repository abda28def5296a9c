package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Context for one event in the request. Identity and line may be null, and parameters defaults to
 * an empty map.
 */
data class OnEventContextWsModel(
    @JsonName("identity")
    val identity: String?,
    @JsonName("line")
    val line: String?,
    @JsonName("event")
    val event: String,
    @JsonName("launch")
    val launch: Int,
    @JsonName("displays")
    val displays: List<DisplaysWsModel>,
    @JsonName("parameters")
    val parameters: Map<String, String> = emptyMap()
)
