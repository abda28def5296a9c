package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Both lists are null, not empty, when their key is absent. Entries are not checked with isValid
 * here.
 */
data class ParcPillarWsModel (

    @JsonName("code")
    val code : String?,

    @JsonName("label")
    val label : String?,

    @JsonName("shortDescription")
    val shortDescription : String?,

    @JsonName("longDescription")
    val longDescription : String?,

    @JsonName("type")
    val type : String?,

    @JsonName("options")
    val options : List<ParcOptionWsModel>?,

    @JsonName("includedOptions")
    val includedOptions : List<ParcIncludedOptionWsModel>?

)
