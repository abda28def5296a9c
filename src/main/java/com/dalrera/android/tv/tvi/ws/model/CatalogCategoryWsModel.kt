/*
 * Gson model of one catalog category read from JSON; every field is nullable, so a missing key
 * does not stop parsing, and isValid is the check that rejects unusable entries.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class CatalogCategoryWsModel(
    @SerializedName("code")val code: String?,
    @SerializedName("label")val label: String?,
    @SerializedName("displayType")val displayType: String?,
    @SerializedName("action")val action: String?,
    @SerializedName("options")val options: List<OptionWsModel>?,
    @SerializedName("adultContent")val adultContent: Boolean?,
    @SerializedName("picUrl")val picUrl: String?= null
) {

    /**
     * Needs a code plus at least one of options or action; for example, code set, options null and
     * action set passes.
     */
    fun isValid(): Boolean {
        return code != null
                && (options != null
                || action != null)
    }
}
