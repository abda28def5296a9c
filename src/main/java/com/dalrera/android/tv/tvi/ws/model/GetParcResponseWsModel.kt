/*
 * Holds a web-service response parsed by Gson, with each property filled from the JSON key named
 * in its SerializedName annotation. Every property is nullable, so a key missing from the payload
 * leaves that property null, and callers must check before use.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

/**
 * The nested offer and pillars are Gson models read in the same parse, and pillars may be null
 * rather than an empty list.
 */
data class GetParcResponseWsModel(
    @SerializedName("idResponse") val idResponse: String?,
    @SerializedName("marque") val marque: String?,
    @SerializedName("eliAro") val eliAro: Boolean?,
    @SerializedName("eliMig") val eliMig: Boolean?,
    @SerializedName("eliTv") val eliTv: Boolean?,
    @SerializedName("migUrl") val migUrl: String?,
    @SerializedName("aroUrl") val aroUrl: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("offer") val offer: ParcOfferWsModel?,
    @SerializedName("pillars") val pillars: List<ParcPillarWsModel>?,
    @SerializedName("ineligibilityMessage") val ineligibilityMessage: String?,
    @SerializedName("pillarIneligibilityMessage") val pillarIneligibilityMessage: String?,
    @SerializedName("optionIneligibilityMessage") val optionIneligibilityMessage: String?,
    @SerializedName("eligibilityErrorMessage") val eligibilityErrorMessage: String?,
    @SerializedName("numberOfOptions") val numberOfOptions: Int?
)
