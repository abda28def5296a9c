/*
 * Holds a code and label pair as Gson maps it; either may be null.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class ParcIncludedOptionWsModel(
    @field:SerializedName("code")
    val code: String?,
    @field:SerializedName("label")
    val label: String?
)
