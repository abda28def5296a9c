package com.dalrera.android.tv.faq.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * entries defaults to null rather than an empty list when not supplied.
 */
data class FaqResponseWsModel(
        @field:JsonName("entries") var entries: List<FaqEntryWsModel>? = null
)
