package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field is nullable, so a payload missing any key still maps; required fields are enforced
 * by isValid rather than by the types.
 */
data class OptionWsModel(
    @field:JsonName("id")
    val id: String?,
    @field:JsonName("name")
    val name: String?,
    @field:JsonName("shortDescription")
    val shortDescription: String?,
    @field:JsonName("price")
    val price: OptionPriceWsModel?,
    @field:JsonName("urlCgv")
    val urlCgv: String?,
    @field:JsonName("preChecked")
    val preChecked: Boolean?,
    @field:JsonName("codes")
    val codes: List<String>?,
    @field:JsonName("prerequisiteOptions")
    val prerequisiteOptions: List<String>?,
    @field:JsonName("incompatibleOptions")
    val incompatibleOptions: List<String>?,
    @field:JsonName("optionChoices")
    val optionChoices: List<OptionChoiceWsModel>?,
    @field:JsonName("hasComplexDescription")
    val hasComplexDescription: Boolean?,
    @field:JsonName("smallPicUrl")
    val smallPicUrl: String?,
    @field:JsonName("backgroundPicUrl")
    val backgroundPicUrl: String?,
    @field:JsonName("adultContent")
    val adultContent: Boolean?,
    @field:JsonName("characteristic1")
    val characteristic1: String?,
    @field:JsonName("characteristic2")
    val characteristic2: String?,
    @field:JsonName("characteristic3")
    val characteristic3: String?,
    @field:JsonName("characteristic4")
    val characteristic4: String?,
    @field:JsonName("retainable")
    val retainable: Boolean?,
    @field:JsonName("forceToCheckout")
    val forceToCheckout: Boolean?,
    @field:JsonName("impacts")
    val impacts: List<OptionImpactWsModel>?,
    @field:JsonName("channels")
    val channels: List<OptionChannelWsModel>?,
    @field:JsonName("siCodes")
    val siCodes: List<SiCodeContentWsModel>?
) {

    // Requires id, name and shortDescription. A null adultContent counts as non-adult, so only
    // options explicitly flagged adult are rejected, and only when allowAdultContent is false.
    fun isValid(allowAdultContent: Boolean): Boolean {
        return id != null && name != null && shortDescription != null && (allowAdultContent || adultContent != true)
    }
}
