package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Response envelope in which id and state are non-null, but data may be null.
 */
data class GetCatalogResponseWsModel(
    @JsonName("id")val id: String,
    @JsonName("state") val state: String,
    @JsonName("data") val data: CatalogWsModel?
)
