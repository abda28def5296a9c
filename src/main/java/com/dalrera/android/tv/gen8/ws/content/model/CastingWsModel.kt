/*
 * Maps one casting entry of a content from JSON through Gson, with person details and images;
 * every field is nullable and isValid checks them.
 */
package com.dalrera.android.tv.gen8.ws.content.model

import com.dalrera.android.tv.gen8.ws.model.GaiaImageWsModel

import com.google.gson.annotations.SerializedName

/**
 * Information about a casting of a content
 */
data class CastingWsModel (

    @SerializedName("id")
    var id : String? = null,

    @SerializedName("fullName")
    var fullName : String? = null,

    @SerializedName("role")
    var role : String? = null,

    @SerializedName("actorRole")
    var actorRole : String? = null,

    @SerializedName("sequence")
    var sequence : Int? = null,

    @SerializedName("images")
    var images : List<GaiaImageWsModel>? = null
) {
    /**
     * False if id, fullName or role is null; actorRole, sequence and images stay optional.
     */
    val isValid: Boolean get() {
        return id != null && fullName != null && role != null
    }
}
