/*
 * Gson model for one entry of the profiles list, where validity depends only on the id field.
 */
package com.dalrera.android.tv.authent.ws.gaia.model

import com.dalrera.android.tv.authent.ws.model.WsModel
import com.google.gson.annotations.SerializedName

internal data class GaiaProfilesV2ProfileWsModel(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("image") var image: String? = null,
    @SerializedName("adult") var adult: Boolean = false
) : WsModel {

    /**
     * A null, empty or whitespace-only id such as "  " makes the entry invalid; name, image and
     * adult are not checked.
     */
    override val isValid: Boolean
        get() = !id.isNullOrBlank()
}
