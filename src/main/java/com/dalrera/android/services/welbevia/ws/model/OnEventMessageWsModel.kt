/*
 * Describes one message in an event response, and Gson maps each JSON key to the property of the
 * same name.
 */
package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is mutable and defaults to null, so a key missing from the JSON stays null.
 */
data class OnEventMessageWsModel(
    @SerializedName("id")
    var id : String? = null,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("area")
    var area: String? = null,

    @SerializedName("designSpecs")
    var designSpecs: DesignSpecsWsModel? = null
)
