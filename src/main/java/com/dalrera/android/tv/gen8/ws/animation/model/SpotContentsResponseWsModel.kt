package com.dalrera.android.tv.gen8.ws.animation.model

import com.dalrera.android.tv.gen8.ws.model.GaiaContentWsModel

import com.google.gson.annotations.SerializedName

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
    @field:SerializedName("id")
    var id: String? = null,
    @field:SerializedName("title")
    var title: String? = null,
    @field:SerializedName("layout")
    var layout: String? = null,
    @field:SerializedName("source")
    var source: String? = null,
    @field:SerializedName("feature")
    var feature: String? = null,
    @field:SerializedName("items")
    var items: List<GaiaContentWsModel>? = null,

    )
