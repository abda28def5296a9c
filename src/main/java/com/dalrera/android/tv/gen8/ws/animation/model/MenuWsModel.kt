package com.dalrera.android.tv.gen8.ws.animation.model

import com.google.gson.annotations.SerializedName

/**
 * Menu from structure
 *
 * @param id of the menu
 * @param title of the menu
 */
data class MenuWsModel(
    @field:SerializedName("id")
    var id: String,
    @field:SerializedName("title")
    var title: String,
)
