package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

data class CatalogCategoryWsModel(
    @JsonName("code")val code: String?,
    @JsonName("label")val label: String?,
    @JsonName("displayType")val displayType: String?,
    @JsonName("action")val action: String?,
    @JsonName("options")val options: List<OptionWsModel>?,
    @JsonName("adultContent")val adultContent: Boolean?,
    @JsonName("picUrl")val picUrl: String?= null
) {

    /**
     * Valid only with a code plus options or an action; label, displayType, adultContent and
     * picUrl may be null.
     */
    fun isValid(): Boolean {
        return code != null
                && (options != null
                || action != null)
    }
}
