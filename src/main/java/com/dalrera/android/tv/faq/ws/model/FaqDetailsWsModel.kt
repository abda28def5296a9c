package com.dalrera.android.tv.faq.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Only url is declared nullable; type and value are typed non-null.
 */
data class FaqDetailsWsModel(
        @field:JsonName("type") var type: String,
        @field:JsonName("value") var value: String,
        @field:JsonName("url") var url: String?
)
