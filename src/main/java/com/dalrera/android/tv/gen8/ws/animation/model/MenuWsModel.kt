package com.dalrera.android.tv.gen8.ws.animation.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Menu from structure
 *
 * @param id of the menu
 * @param title of the menu
 */
data class MenuWsModel(
    @field:c_2("id")
    var id: String,
    @field:c_2("title")
    var title: String,
)
