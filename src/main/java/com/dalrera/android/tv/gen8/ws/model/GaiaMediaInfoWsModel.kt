/*
 * Gson-mapped media details: three string lists and one definition string, with no validity check.
 */
package com.dalrera.android.tv.gen8.ws.model

import com.google.gson.annotations.SerializedName

/**
 * A missing key leaves its list null rather than empty.
 */
data class GaiaMediaInfoWsModel(
    @SerializedName("pictos") var pictos: List<String>? = null,
    @SerializedName("languages") var languages: List<String>? = null,
    @SerializedName("subtitles") var subtitles: List<String>? = null,
    @SerializedName("definition") var definition: String? = null,
)
