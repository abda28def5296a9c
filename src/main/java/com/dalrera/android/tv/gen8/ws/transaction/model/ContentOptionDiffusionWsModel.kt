package com.dalrera.android.tv.gen8.ws.transaction.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field has a default, so missing values stay null and isLive stays false.
 */
data class ContentOptionDiffusionWsModel(
    @c_2("id") var id: String? = null,
    @c_2("title") var title: String? = null,
    @c_2("startDate") var startDate: Long? = null,
    @c_2("endDate") var endDate: Long? = null,
    @c_2("duration") var duration: Int? = null,
    @c_2("isLive") var isLive: Boolean = false
)
