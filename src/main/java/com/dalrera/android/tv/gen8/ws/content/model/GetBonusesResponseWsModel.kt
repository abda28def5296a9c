/*
 * Body of getContentBonuses: a nullable list of bonus content details.
 */
package com.dalrera.android.tv.gen8.ws.content.model

import com.google.gson.annotations.SerializedName

data class GetBonusesResponseWsModel(
    @SerializedName("bonuses")
    var bonuses : List<ContentDetailWsModel>? = null
)
