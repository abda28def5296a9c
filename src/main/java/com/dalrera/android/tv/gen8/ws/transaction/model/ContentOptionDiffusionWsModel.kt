/*
 * One diffusion entry of a content option. Because every parameter has a default, Kotlin adds a
 * no-arg constructor, so Gson leaves absent fields null and isLive false.
 */
package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName

data class ContentOptionDiffusionWsModel(
    @SerializedName("id") var id: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("startDate") var startDate: Long? = null,
    @SerializedName("endDate") var endDate: Long? = null,
    @SerializedName("duration") var duration: Int? = null,
    @SerializedName("isLive") var isLive: Boolean = false
)
