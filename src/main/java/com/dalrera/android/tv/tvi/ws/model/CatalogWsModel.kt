/*
 * Root of the Gson catalog tree; isValid checks only that code and the group list are present.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class CatalogWsModel(
    @SerializedName("code")val code: String?,
    @SerializedName("surCategories")val surCategories: List<CatalogSurCategoryWsModel>?
) {
    fun isValid(): Boolean {
        return code != null && surCategories != null
    }
}
