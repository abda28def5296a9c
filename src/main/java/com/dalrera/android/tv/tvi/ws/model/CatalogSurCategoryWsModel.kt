package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

data class CatalogSurCategoryWsModel(
    @JsonName("code")val code: String?,
    @JsonName("label")val label: String?,
    @JsonName("categories")val categories: List<CatalogCategoryWsModel>?,
    @JsonName("adultContent")val adultContent: Boolean?,
    @JsonName("picUrl")val picUrl: String?= null
) {

    /**
     * Needs a code and a categories list; an empty list passes, and nested categories are not
     * checked.
     */
    fun isValid(): Boolean {
        return code != null && categories != null
    }
}
