/*
 * Describes one tutorial image from the CDN: its display order, its file name and a layer type
 * string. Every parameter has a default, so the class also gets a no-argument constructor.
 */
package com.dalrera.android.services.core.sfr.ws.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TutorialDataWsModel(
    @Expose
    @SerializedName("order")
    var order: Int = 0,
    @Expose
    @SerializedName("image")
    var image: String = "",
    @Expose
    @SerializedName("type")
    var type: String = ""
) {

    companion object {
        private const val TYPE_FOREGROUND = "foreground"
        private const val TYPE_BACKGROUND = "background"
    }

    // 1 for a foreground image, 0 for a background or unknown one
    fun getTutorialType() = when (type) {
        // Matching is exact and case-sensitive, so "Foreground" falls through to 0.
        TYPE_FOREGROUND -> 1
        TYPE_BACKGROUND -> 0
        else -> 0
    }

    override fun toString(): String {
        return ""
    }
}
