package com.dalrera.android.tv.live.ws.epg.model

import com.google.gson.annotations.SerializedName

/**
 * The current guide database: its version, where its zip is, and the prefix of its pictures.
 */
data class EpgVersionWsModel(
    @field:SerializedName("dbVersion") val dbVersion: String? = null,
    @field:SerializedName("url") val url: String? = null,
    @field:SerializedName("urlImage") val urlImage: String? = null,
) {
    fun isValid(): Boolean = !dbVersion.isNullOrEmpty() && !url.isNullOrEmpty()
}
