package com.dalrera.android.tv.gen8.ws.content.model

import com.dalrera.android.tv.gen8.ws.model.GaiaImageWsModel

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Information about a casting of a content
 */
data class CastingWsModel (

    @JsonName("id")
    var id : String? = null,

    @JsonName("fullName")
    var fullName : String? = null,

    @JsonName("role")
    var role : String? = null,

    @JsonName("actorRole")
    var actorRole : String? = null,

    @JsonName("sequence")
    var sequence : Int? = null,

    @JsonName("images")
    var images : List<GaiaImageWsModel>? = null
) {
    /**
     * A casting needs id, fullName and role; actorRole, sequence and images are optional and may
     * be null.
     */
    val isValid: Boolean get() {
        return id != null && fullName != null && role != null
    }
}
