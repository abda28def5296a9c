package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Both fields stay null when absent from the JSON; nothing here checks them.
 */
data class ParcIncludedOptionWsModel(
    @field:JsonName("code")
    val code: String?,
    @field:JsonName("label")
    val label: String?
)
