/*
 * Gson model of an option impact; isValid is true only when code, label and type are all non-null,
 * even if a string is empty.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class OptionImpactWsModel(
        @SerializedName("code") val code: String?,
        @SerializedName("label") val label: String?,
        @SerializedName("type") val type: String?
) {
    fun isValid() = code != null &&
            label != null &&
            type != null
}
