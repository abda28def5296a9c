/*
 * Gson envelope of a catalog reply: id and state wrap an optional CatalogWsModel.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class GetCatalogResponseWsModel(
    @SerializedName("id")val id: String,
    @SerializedName("state") val state: String,
    @SerializedName("data") val data: CatalogWsModel?
)
