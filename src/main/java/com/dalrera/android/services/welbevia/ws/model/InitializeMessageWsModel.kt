/*
 * Models one message with its id, name, area and its event and parameter lists.
 */
package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null.
 */
data class InitializeMessageWsModel(
    @field:SerializedName("id")
    var id: String? = null,
    @field:SerializedName("name")
    var name: String? = null,
    @field:SerializedName("area")
    var area: String? = null,
    @field:SerializedName("events")
    var events: List<String>? = null,
    @field:SerializedName("parameters")
    var parameters: List<String>? = null
)
