package com.dalrera.android.tv.gen8.ws.animation.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Only id and title are required; storeId, menus and spots may stay null.
 */
data class StructureWsModel(
    @JsonName("id")
    var id: String? = null,
    @JsonName("title")
    var title: String? = null,
    @JsonName("storeId")
    var storeId: String? = null,
    @JsonName("menus")
    var menus: List<MenuWsModel>? = null,
    @JsonName("spots")
    var spots: List<SpotWsModel>? = null
) {
    val isValid: Boolean get() {
        return id != null && title != null
    }
}
