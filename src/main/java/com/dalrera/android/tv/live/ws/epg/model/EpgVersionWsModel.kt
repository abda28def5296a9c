package com.dalrera.android.tv.live.ws.epg.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * The current guide database: its version, where its zip is, and the prefix of its pictures.
 */
data class EpgVersionWsModel(
    @field:c_2("dbVersion") val dbVersion: String? = null,
    @field:c_2("url") val url: String? = null,
    @field:c_2("urlImage") val urlImage: String? = null,
) {
    fun isValid(): Boolean = !dbVersion.isNullOrEmpty() && !url.isNullOrEmpty()
}
