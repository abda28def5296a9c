package com.dalrera.android.tv.faq.ws.model

import json.JsonName

/**
 * entries defaults to null rather than an empty list when not supplied.
 */
data class FaqResponseWsModel(
        @field:JsonName("entries") var entries: List<FaqEntryWsModel>? = null
)
