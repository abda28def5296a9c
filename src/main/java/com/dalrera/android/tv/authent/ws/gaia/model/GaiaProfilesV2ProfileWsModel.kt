package com.dalrera.android.tv.authent.ws.gaia.model

import com.dalrera.android.tv.authent.ws.model.WsModel
import com.google.gson.annotations.SerializedName as JsonName

internal data class GaiaProfilesV2ProfileWsModel(
    @JsonName("id") var id: String? = null,
    @JsonName("name") var name: String? = null,
    @JsonName("image") var image: String? = null,
    @JsonName("adult") var adult: Boolean = false
) : WsModel {

    /**
     * Only id is required: name and image may stay null, and adult defaults to false.
     */
    override val isValid: Boolean
        get() = !id.isNullOrBlank()
}
