/*
 * Holds an offer name and commitment date as Gson maps them; the date stays an unparsed, nullable
 * string.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

data class ParcOfferWsModel(
    @field:SerializedName("name")
    val name: String?,
    @field:SerializedName("commitmentDate")
    val commitmentDate: String?
)
