package com.dalrera.android.tv.gen8.ws.animation.model

import com.dalrera.android.tv.gen8.ws.model.GaiaActionWsModel

import com.google.gson.annotations.SerializedName as c_2

/**
 * Spot
 *
 * @param id of the spot
 * @param title human readable title
 * @param layout identifier of the layout of the spot
 * @param more action associated with the spot
 * @param source identifier of the source of the contents
 */
data class SpotWsModel(
    @field:c_2("id")
    var id: String? = null,
    @field:c_2("title")
    var title: String? = null,
    @field:c_2("type")
    var type: String? = null,
    @field:c_2("layout")
    var layout: String? = null,
    @field:c_2("more")
    var more: GaiaActionWsModel? = null,
    @field:c_2("profiled")
    var profiled: Boolean? = null,
    @field:c_2("source")
    var source: String? = null,
    @field:c_2("feature")
    var feature: String? = null

    ) {
    /**
     * Only id is checked, so a valid spot may still have every other field null. Because this is
     * declared in the body, it is not part of the data class equals or hashCode.
     */
    val isValid: Boolean
        get() = id != null
}
