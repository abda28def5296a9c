/*
 * Gson model for one FAQ detail item: a type and value, plus an optional url.
 */
package com.dalrera.android.tv.faq.ws.model

import com.google.gson.annotations.SerializedName

data class FaqDetailsWsModel(
        @field:SerializedName("type") var type: String,
        @field:SerializedName("value") var value: String,
        @field:SerializedName("url") var url: String?
)
