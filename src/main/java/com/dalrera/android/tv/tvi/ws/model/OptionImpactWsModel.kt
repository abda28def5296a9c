package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

data class OptionImpactWsModel(
        @JsonName("code") val code: String?,
        @JsonName("label") val label: String?,
        @JsonName("type") val type: String?
) {
    /**
     * Valid only when code, label and type are all present.
     */
    fun isValid() = code != null &&
            label != null &&
            type != null
}
