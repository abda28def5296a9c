/*
 * Gson-mapped structure record holding menus and spots; every field is nullable, so absent JSON
 * keys stay null.
 */
package com.dalrera.android.tv.gen8.ws.animation.model

import com.google.gson.annotations.SerializedName

data class StructureWsModel(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("storeId")
    var storeId: String? = null,
    @SerializedName("menus")
    var menus: List<MenuWsModel>? = null,
    @SerializedName("spots")
    var spots: List<SpotWsModel>? = null
) {
    /**
     * True only when id and title are both non-null; other fields may be missing.
     */
    val isValid: Boolean get() {
        return id != null && title != null
    }
}
