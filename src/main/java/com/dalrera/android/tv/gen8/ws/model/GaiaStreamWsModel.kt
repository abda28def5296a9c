/*
 * Gson-mapped stream description with a check of whether it is usable.
 */
package com.dalrera.android.tv.gen8.ws.model

import com.google.gson.annotations.SerializedName

data class GaiaStreamWsModel (
    @SerializedName("diffusionType") var diffusionType : String? = null,
    @SerializedName("drm") var drm : String? = null,
    @SerializedName("format") var format : String? = null,
    @SerializedName("url") var url : String? = null
) {
    /**
     * Requires drm, format and url to be non-null; diffusionType is not checked.
     */
    val isValid: Boolean
        get() = drm != null && format != null && url != null
}
