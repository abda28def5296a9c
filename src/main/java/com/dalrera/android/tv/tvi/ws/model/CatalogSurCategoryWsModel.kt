/*
 * Gson model of a group of catalog categories, with its own code, label, adult flag and picture
 * URL.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class CatalogSurCategoryWsModel(
    @SerializedName("code")val code: String?,
    @SerializedName("label")val label: String?,
    @SerializedName("categories")val categories: List<CatalogCategoryWsModel>?,
    @SerializedName("adultContent")val adultContent: Boolean?,
    @SerializedName("picUrl")val picUrl: String?= null
) {

    /**
     * Checks only this level, so the nested categories are not validated here.
     */
    fun isValid(): Boolean {
        return code != null && categories != null
    }
}
