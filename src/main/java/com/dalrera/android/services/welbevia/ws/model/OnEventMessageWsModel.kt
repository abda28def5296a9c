package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field defaults to null, so a message may be only partly filled.
 */
data class OnEventMessageWsModel(
    @JsonName("id")
    var id : String? = null,

    @JsonName("name")
    var name: String? = null,

    @JsonName("area")
    var area: String? = null,

    @JsonName("designSpecs")
    var designSpecs: DesignSpecsWsModel? = null
)
