package com.dalrera.android.tv.faq.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field is nullable, and details defaults to null rather than an empty list.
 */
data class FaqEntryWsModel (
        @field:JsonName("header") var header: String?,
        @field:JsonName("entry") var entry: String?,
        @field:JsonName("key") var key: String?,
        @field:JsonName("static_key") var staticKey: String?,
        @field:JsonName("details") var details: List<FaqDetailsWsModel>? = null
)
