package com.dalrera.android.tv.gen8.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Action of a tile or spot: its type ("displayFip", "displayStore"...) and its identifiers.
 */
data class GaiaActionWsModel(
    @SerializedName("actionType") var actionType: String? = null,
    @SerializedName("actionIds") var actionIds: GaiaActionIdsWsModel? = null
)
