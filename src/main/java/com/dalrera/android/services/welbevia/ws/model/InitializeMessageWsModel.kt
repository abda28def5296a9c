package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to null, so anything missing from a message stays null.
 */
data class InitializeMessageWsModel(
    @field:c_2("id")
    var id: String? = null,
    @field:c_2("name")
    var name: String? = null,
    @field:c_2("area")
    var area: String? = null,
    @field:c_2("events")
    var events: List<String>? = null,
    @field:c_2("parameters")
    var parameters: List<String>? = null
)
