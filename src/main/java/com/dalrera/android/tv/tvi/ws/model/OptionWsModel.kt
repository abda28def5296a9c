/*
 * Holds a selectable option as Gson reads it from a web service response, with every field
 * nullable because the JSON may leave any of them out. isValid is the only check here: it rejects
 * options that lack an id, name or short description and, unless the caller allows it, options
 * flagged as adult content.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class OptionWsModel(
    @field:SerializedName("id")
    val id: String?,
    @field:SerializedName("name")
    val name: String?,
    @field:SerializedName("shortDescription")
    val shortDescription: String?,
    @field:SerializedName("price")
    val price: OptionPriceWsModel?,
    @field:SerializedName("urlCgv")
    val urlCgv: String?,
    @field:SerializedName("preChecked")
    val preChecked: Boolean?,
    @field:SerializedName("codes")
    val codes: List<String>?,
    @field:SerializedName("prerequisiteOptions")
    val prerequisiteOptions: List<String>?,
    @field:SerializedName("incompatibleOptions")
    val incompatibleOptions: List<String>?,
    @field:SerializedName("optionChoices")
    val optionChoices: List<OptionChoiceWsModel>?,
    @field:SerializedName("hasComplexDescription")
    val hasComplexDescription: Boolean?,
    @field:SerializedName("smallPicUrl")
    val smallPicUrl: String?,
    @field:SerializedName("backgroundPicUrl")
    val backgroundPicUrl: String?,
    @field:SerializedName("adultContent")
    val adultContent: Boolean?,
    @field:SerializedName("characteristic1")
    val characteristic1: String?,
    @field:SerializedName("characteristic2")
    val characteristic2: String?,
    @field:SerializedName("characteristic3")
    val characteristic3: String?,
    @field:SerializedName("characteristic4")
    val characteristic4: String?,
    @field:SerializedName("retainable")
    val retainable: Boolean?,
    @field:SerializedName("forceToCheckout")
    val forceToCheckout: Boolean?,
    @field:SerializedName("impacts")
    val impacts: List<OptionImpactWsModel>?,
    @field:SerializedName("channels")
    val channels: List<OptionChannelWsModel>?,
    @field:SerializedName("siCodes")
    val siCodes: List<SiCodeContentWsModel>?
) {

    // Requires id, name and shortDescription to be non-null. The adult test is adultContent !=
    // true, so a null flag counts as not adult: with allowAdultContent false, null or false passes
    // and true fails, and with allowAdultContent true the flag is ignored. Other fields, including
    // price, are not checked here.
    fun isValid(allowAdultContent: Boolean): Boolean {
        return id != null && name != null && shortDescription != null && (allowAdultContent || adultContent != true)
    }
}
