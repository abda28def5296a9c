/*
 * Holds one pillar record parsed by Gson, nesting its options and included options as lists; each
 * field, the lists included, may be null when its key is absent.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class ParcPillarWsModel (

    @SerializedName("code")
    val code : String?,

    @SerializedName("label")
    val label : String?,

    @SerializedName("shortDescription")
    val shortDescription : String?,

    @SerializedName("longDescription")
    val longDescription : String?,

    @SerializedName("type")
    val type : String?,

    @SerializedName("options")
    val options : List<ParcOptionWsModel>?,

    @SerializedName("includedOptions")
    val includedOptions : List<ParcIncludedOptionWsModel>?

)
