package com.dalrera.android.tv.gen8.ws.animation.model

import com.dalrera.android.tv.gen8.ws.model.GaiaContentWsModel

import com.google.gson.annotations.SerializedName as c_2

/**
 * Spot information plus contents
 *
 * @param id of the spot
 * @param title human readable title
 * @param layout identifier of the layout of the spot
 * @param source identifier of the source of the contents
 * @param feature of the page type of the spot
 * @param items of the spot
 */
data class SpotContentsResponseWsModel(
    @field:c_2("id")
    var id: String? = null,
    @field:c_2("title")
    var title: String? = null,
    @field:c_2("layout")
    var layout: String? = null,
    @field:c_2("source")
    var source: String? = null,
    @field:c_2("feature")
    var feature: String? = null,
    @field:c_2("items")
    var items: List<GaiaContentWsModel>? = null,

    )
