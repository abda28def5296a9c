/*
 * Gson-mapped image entry with a check of whether it is usable.
 */
package com.dalrera.android.tv.gen8.ws.model

import com.google.gson.annotations.SerializedName

data class GaiaImageWsModel(
    @SerializedName("url") var url: String? = null,
    @SerializedName("format") var format: String? = null,
    @SerializedName("withTitle") var withTitle: Boolean? = null
) {
    /**
     * True only when url and format are both non-null; withTitle is not checked.
     */
    val isValid: Boolean
        get() = url != null && format != null
}
