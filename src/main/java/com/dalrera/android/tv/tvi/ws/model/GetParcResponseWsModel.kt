package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field is nullable, so a key missing from the JSON leaves null rather than failing. Callers
 * must null-check each value, including pillars and numberOfOptions, before use.
 */
data class GetParcResponseWsModel(
    @JsonName("idResponse") val idResponse: String?,
    @JsonName("marque") val marque: String?,
    @JsonName("eliAro") val eliAro: Boolean?,
    @JsonName("eliMig") val eliMig: Boolean?,
    @JsonName("eliTv") val eliTv: Boolean?,
    @JsonName("migUrl") val migUrl: String?,
    @JsonName("aroUrl") val aroUrl: String?,
    @JsonName("type") val type: String?,
    @JsonName("offer") val offer: ParcOfferWsModel?,
    @JsonName("pillars") val pillars: List<ParcPillarWsModel>?,
    @JsonName("ineligibilityMessage") val ineligibilityMessage: String?,
    @JsonName("pillarIneligibilityMessage") val pillarIneligibilityMessage: String?,
    @JsonName("optionIneligibilityMessage") val optionIneligibilityMessage: String?,
    @JsonName("eligibilityErrorMessage") val eligibilityErrorMessage: String?,
    @JsonName("numberOfOptions") val numberOfOptions: Int?
)
