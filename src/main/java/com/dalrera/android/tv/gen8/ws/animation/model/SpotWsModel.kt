package com.dalrera.android.tv.gen8.ws.animation.model

import com.dalrera.android.tv.gen8.ws.model.GaiaActionWsModel

import com.google.gson.annotations.SerializedName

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
    @field:SerializedName("id")
    var id: String? = null,
    @field:SerializedName("title")
    var title: String? = null,
    @field:SerializedName("type")
    var type: String? = null,
    @field:SerializedName("layout")
    var layout: String? = null,
    @field:SerializedName("more")
    var more: GaiaActionWsModel? = null,
    @field:SerializedName("profiled")
    var profiled: Boolean? = null,
    @field:SerializedName("source")
    var source: String? = null,
    @field:SerializedName("feature")
    var feature: String? = null

    ) {
    /**
     * Only id is checked, so a valid spot may still have every other field null. Because this is
     * declared in the body, it is not part of the data class equals or hashCode.
     */
    val isValid: Boolean
        get() = id != null
}
