/*
 * Gson model for one FAQ entry, with a header, text, keys and detail items; any key absent from
 * the JSON leaves its field null.
 */
package com.dalrera.android.tv.faq.ws.model

import com.google.gson.annotations.SerializedName

data class FaqEntryWsModel (
        @field:SerializedName("header") var header: String?,
        @field:SerializedName("entry") var entry: String?,
        @field:SerializedName("key") var key: String?,
        @field:SerializedName("static_key") var staticKey: String?,
        @field:SerializedName("details") var details: List<FaqDetailsWsModel>? = null
)
