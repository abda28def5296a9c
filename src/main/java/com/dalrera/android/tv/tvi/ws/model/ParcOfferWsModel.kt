package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * commitmentDate is kept as the raw JSON string and is never parsed here.
 */
data class ParcOfferWsModel(
    @field:JsonName("name")
    val name: String?,
    @field:JsonName("commitmentDate")
    val commitmentDate: String?
)
