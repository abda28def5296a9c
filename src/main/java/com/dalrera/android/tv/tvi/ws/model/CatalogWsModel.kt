package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

data class CatalogWsModel(
    @JsonName("code")val code: String?,
    @JsonName("surCategories")val surCategories: List<CatalogSurCategoryWsModel>?
) {
    /**
     * Needs code and surCategories; an empty list passes, and children are unchecked.
     */
    fun isValid(): Boolean {
        return code != null && surCategories != null
    }
}
